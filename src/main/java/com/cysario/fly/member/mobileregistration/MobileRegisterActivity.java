/*
 * Runs the first sign-up step, where the user types a mobile number or picks a social login. Each
 * edit goes to MobileAuthPresenter and confirm asks it to request a code. The presenter answers
 * through the RegisterDialogView methods here, which open AuthCodeActivity,
 * ForgotPasswordActivity, the binding login screen or an external-registration fragment. Social
 * buttons emit through a LoginViewModel shared with LoginController, and a successful login ends
 * in showNoticeMessage, which starts services, sends broadcasts and closes the screen. onCreate
 * registers a close receiver that onDestroy unregisters, and a Facebook tap takes a
 * GlobalRefCounter reference that onDestroy gives back.
 */
package com.cysario.fly.member.mobileregistration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.refcount.GlobalRefCounter;
import com.cysario.fly.member.binding.BindingAccountLoginActivity;
import com.cysario.fly.member.login.LoginController;
import com.cysario.fly.member.login.LoginViewModel;
import com.cysario.fly.member.login.forgotpassword.ForgotPasswordActivity;
import com.cysario.fly.member.mobileregistration.presenter.MobileAuthPresenter;
import com.cysario.fly.member.mobileregistration.presenter.MobileAuthPresenterImpl;
import com.cysario.fly.membercenter.setting.creditcard.CreditCardUploadIntentService;
import com.cysario.fly.mgm.MemUrlGetGiftIntentService;
import com.cysario.fly.session.MemberManager;
import com.cysario.fly.location.ui.RegisterExternalFragment;
import com.teldebex.e7plife.R;

public class MobileRegisterActivity extends FlyBaseToolbarActivity implements RegisterDialogView {

    /**
     * Only toggles the check icon beside the number field; nothing about cancelability changes.
     */
    @Override
    public void setDialogCancelable(boolean isVisibility) {
        checkIcon.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }



    /**
     * Intent extra keys also read by AuthCodeActivity, so both screens agree on the number, send
     * count and origin.
     */
    public static final String ARG_FROM_PAGE = "arg_from_page";
    public static final String ARG_MOBILE_NUMBER = "arg_mobile_number";
    public static final String ARG_SEND_COUNT = "arg_send_count";

    private EditText accountInput;
    private TextView errorText;
    private Button confirmButton;
    private ProgressDialog progressDialog;
    private MobileAuthPresenter presenter;
    private LoginController loginPresenter;
    private ImageButton facebookButton;
    private ImageButton payezButton;
    private ImageButton lineButton;
    private LoginViewModel viewModel;
    private ImageView checkIcon;
    // True once the Facebook button has taken its GlobalRefCounter reference; onDestroy releases it
    private boolean facebookRefHeld;

    /**
     * Binds the inflated views, attaches the shared click listener and the phone watcher, and
     * hides the divider and social buttons when opened with registered_from_binding.
     */
    private void bindViews() {
        accountInput = (EditText) findView(R.id.et_register_mobile_account);
        errorText = (TextView) findView(R.id.tv_register_mobile_error_msg);
        confirmButton = (Button) findView(R.id.btn_confirm_to_send);
        facebookButton = (ImageButton) findView(R.id.btn_facebook);
        payezButton = (ImageButton) findView(R.id.btn_payez);
        lineButton = (ImageButton) findView(R.id.btn_line);
        checkIcon = (ImageView) findView(R.id.iv_register_mobile_account_check_icon);
        accountInput.addTextChangedListener(textWatcher);
        confirmButton.setOnClickListener(clickListener);
        facebookButton.setOnClickListener(clickListener);
        payezButton.setOnClickListener(clickListener);
        lineButton.setOnClickListener(clickListener);

        // Social login options are hidden when registering from the binding flow
        boolean fromBinding = getIntent().getBooleanExtra("registered_from_binding", false);
        if (fromBinding) {
            findView(R.id.rl_gray_line_text).setVisibility(View.GONE);
            findView(R.id.ll_button_group).setVisibility(View.GONE);
        }
    }

    /**
     * Confirm passes the typed number to the presenter; the three social buttons only emit a
     * request on the view model.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_confirm_to_send:
                    presenter.requestAuthCode(accountInput.getText().toString());
                    break;
                case R.id.btn_facebook:
                    // Only the Facebook path takes a GlobalRefCounter reference before emitting,
                    // once per screen however often it is tapped.
                    if (!facebookRefHeld) {
                        facebookRefHeld = true;
                        GlobalRefCounter.acquire();
                    }
                    viewModel.emitFacebookLogin();
                    break;
                case R.id.btn_payez:
                    viewModel.emitPezLogin();
                    break;
                case R.id.btn_line:
                    viewModel.emitLineLogin();
                    break;

            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The full current text goes to the presenter on every edit.
            presenter.onPhoneChanged(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Sets the toolbar title from the given string resource, then swaps the fragment into the base
     * container with fade animations and pushes it on the back stack. Failures are logged, and the
     * title change stays.
     */
    private void showFragment(Fragment fragment, int tag) {
        setActionBarTitle(getString(tag));
        try {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            // Tag is the class name plus the current back-stack count, so the first pushed
            // fragment ends in 0 and the next in 1, keeping tags distinct.
            String backStateName =  getClass().getName() + Integer.toString(manager.getBackStackEntryCount());
            fragmentTransaction.replace(getContainerId(), fragment, backStateName);
            fragmentTransaction.addToBackStack(getString(R.string.login_sign_up_text));
            fragmentTransaction.commit();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }


    /**
     * Pushes a RegisterExternalFragment for the number through showFragment, which also changes
     * the toolbar title.
     */
    @Override
    public void showDialogTitle(String mobileNumber) {
        RegisterExternalFragment fragment = RegisterExternalFragment.newInstance(1, mobileNumber, getThemeResId());
        showFragment(fragment, R.string.login_fb_account_sign_up_17life);
    }

    @Override
    public void setPositiveEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
    }

    /**
     * Shows the given text as the message of a non-cancelable one-button dialog.
     */
    @Override
    public void showDialogMessage(String mobileNumber) {
        new AlertDialog.Builder(this)
                .setMessage(mobileNumber)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Visible only for a non-empty message with the flag true; the text is set either way.
     */
    @Override
    public void showErrorMessage(String message, boolean isVisibility) {
        boolean isShow = !FlyTextUtils.isNullOrEmpty(message) && isVisibility;
        errorText.setVisibility(isShow ? View.VISIBLE : View.GONE);
        errorText.setText(message);
    }

    /**
     * Two variants. From binding, the positive button opens the binding login with the typed
     * account and any binding_data, and this screen stays open; otherwise the positive button
     * hands over to presenter.closeDialog.
     */
    @Override
    public void dismissDialog() {
        if (getIntent().getBooleanExtra("registered_from_binding", false)) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.mobile_register_forgot_pw_dialog_title))
                    .setMessage(getString(R.string.binding_registered_dialog_message))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.binding_move_to_binding), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(MobileRegisterActivity.this, BindingAccountLoginActivity.class);
                            if (getIntent().getSerializableExtra("binding_data") != null) {
                                intent.putExtra("binding_data", getIntent().getSerializableExtra("binding_data"));
                            }
                            intent.putExtra("binding_account", accountInput.getText().toString());
                            startActivity(intent);
                        }
                    })
                    .create()
                    .show();
            // Keeps the general dialog from being shown on top of the binding one.
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.mobile_register_forgot_pw_dialog_title))
                .setMessage(getString(R.string.mobile_register_forgot_pw_dialog_message))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.login_forget_pw_button_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        presenter.closeDialog();
                    }
                })
                .create()
                .show();
    }

    /**
     * The dialog cannot be dismissed any other way; confirm closes it and asks the presenter for
     * the next step.
     */
    @Override
    public void onDialogDismissed() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.mobile_register_dialog_title))
                .setMessage(getString(R.string.mobile_register_dialog_message))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        presenter.proceedToNextStep();
                    }
                })
                .create()
                .show();
    }

    /**
     * Opens ForgotPasswordActivity and finishes this screen.
     */
    @Override
    public void showTermsDialog() {
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the code-entry screen with the number and send count. From binding, the origin is the
     * binding page, binding_data is passed on and this screen stays beneath; otherwise this screen
     * finishes, which is why AuthCodeActivity rebuilds it on back from the register origin.
     */
    @Override
    public void showTimerMessage(String mobileNumber, int sendCount) {
        Intent intent = new Intent(this, AuthCodeActivity.class);
        intent.putExtra(ARG_MOBILE_NUMBER, mobileNumber);
        intent.putExtra(ARG_SEND_COUNT, sendCount);
        if (getIntent().getBooleanExtra("registered_from_binding", false)) {
            intent.putExtra(ARG_FROM_PAGE, "form_forgot_binding_page");
            intent.putExtra("binding_data", getIntent().getSerializableExtra("binding_data"));
        } else {
            intent.putExtra(ARG_FROM_PAGE, "from_register_page");
            finish();
        }
        startActivity(intent);
    }

    /**
     * Only shows a fixed failure toast; no dialog or retry happens.
     */
    @Override
    public void showRetryDialog() {
        FlyApp.showToast("登入失敗");
    }

    @Override
    public void onCancel() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * An icon of 0 means no icon. The dialog is not cancelable, so its single positive button with
     * the caller's listener is the only way out; both Exception and Error are caught and logged.
     */
    @Override
    public void showChoiceDialog(int icon, int titleID, String message, int button, DialogInterface.OnClickListener confirmListener) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            if (icon != 0) {
                builder.setIcon(icon);
            }
            builder.setTitle(titleID);
            builder.setMessage(message);
            builder.setPositiveButton(button, confirmListener);
            builder.show();
        } catch (Exception | Error ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Created once; message and cancelable come from the first call, and repeat calls while it is
     * showing do nothing.
     */
    @Override
    public void onResult(String message, boolean cancelable) {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(message);
                progressDialog.setCancelable(cancelable);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Login success path. The card upload service starts only when the member holds a ticket, and
     * the user id is set before tracking. "Facebook" and "Line" map to their login labels, and any
     * other type is not tracked. After the toast and the gift service, both broadcasts go out and
     * then the screen finishes.
     */
    @Override
    public void showNoticeMessage(String memberType) {
        if (MemberManager.getInstance().hasMemberTicket()) {
            startService(new Intent(this,  CreditCardUploadIntentService.class));
        }
        AnalyticsTracker.setUserId(MemberManager.getInstance().getId().toString());
        switch (memberType) {
            case "Facebook":
                AnalyticsTracker.trackLogin("Facebook");
                break;
            case "Line":
                AnalyticsTracker.trackLogin("LineLogin");
                break;
            default:
        }
        FlyApp.showToast("登入成功!");
        startService(new Intent(MobileRegisterActivity.this, MemUrlGetGiftIntentService.class));
        sendFinishBroadcast();
        sendCloseLoginBroadcast();
        finish();
    }

    /**
     * Every result is forwarded to LoginController after the base handling, whichever request
     * started it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loginPresenter.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Tagged ACTION_FINISH, limited to this package and marked with this class's name; the
     * receiver here filters only ACTION_CLOSE, so this screen does not receive it.
     */
    private void sendFinishBroadcast() {
        Intent intent = new Intent();
        intent.setAction(ACTION_FINISH);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_FROM_ACTIVITY, MobileRegisterActivity.class.getName());
        FlyApp.getInstance().broadcast(intent);
    }

    /**
     * Finishes this screen when the sender name is MobileRegisterFinishActivity or
     * BindingAccountLoginActivity; intents addressed to another package are ignored.
     */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only react to broadcasts sent from this app
            if (intent != null) {
                if (!FlyApp.getInstance().getPackageName().equals(intent.getPackage())) {
                    return;
                }
            }

            String className = intent.getStringExtra(EXTRA_FROM_ACTIVITY);
            if (className.equals(MobileRegisterFinishActivity.class.getName()) || className.equals(BindingAccountLoginActivity.class.getName())) {
                finish();
            }
        }
    };

    /**
     * First pops a fragment pushed by showFragment and restores the sign-up title it replaced; the
     * activity itself goes back only when the back stack is empty.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            setActionBarTitle(getString(R.string.login_sign_up_text));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The view model is scoped to this activity by ViewModelProviders, so the social buttons and
     * LoginController share one instance. The receiver is registered not exported, filters only
     * ACTION_CLOSE, and is paired with unregisterReceiver in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.login_sign_up_text));
        bindViews();
        this.viewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        loginPresenter = new LoginController(this, viewModel, getThemeResId(), getContainerId());
        loginPresenter.setTitleForMode(false, getString(R.string.login_sign_up_text));
        AnalyticsTracker.sendAppView("會員註冊");

        presenter = new MobileAuthPresenterImpl(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CLOSE);
        registerReceiver(finishReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Applies a fade transition each time the screen resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Releases only if the Facebook button took a reference, keeping acquire and release one to
     * one per screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onComplete();
        unregisterReceiver(finishReceiver);
        if (facebookRefHeld) {
            GlobalRefCounter.release();
        }
    }

    /**
     * The up arrow shares back-press handling, including popping a shown fragment.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes the title text itself despite the parameter name, and enables the up arrow.
     */
    private void setActionBarTitle(String resourceId) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(resourceId);
    }

    @Override
    public Resources provideResources() {
        return this.getResources();
    }

    /**
     * Broadcast actions and the sender-name extra key; ACTION_CLOSE is also the action the
     * receiver registered in onCreate filters on.
     */
    private static final String ACTION_FINISH = "receiver_action_finish";
    private static final String ACTION_CLOSE= "close_login_page";
    private static final String EXTRA_FROM_ACTIVITY = "from_activity";

    /**
     * Inflates the number-entry layout without a parent and adds it to the base container.
     */
    @Override
    public void initContent(ViewGroup parent) {
        FrameLayout container = (FrameLayout) parent.findViewById(R.id.container);
        View content = View.inflate(this, R.layout.login_mobile_sign_up_layout, null);
        container.addView(content);
    }

    /**
     * Uses ACTION_CLOSE, which this screen's own receiver matches, but the sender name is this
     * class, which the receiver does not act on, so the finish() that follows does the closing.
     */
    private void sendCloseLoginBroadcast() {
        Intent intent = new Intent();
        intent.setAction(ACTION_CLOSE);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_FROM_ACTIVITY, MobileRegisterActivity.class.getName());
        FlyApp.getInstance().broadcast(intent);
    }
}
