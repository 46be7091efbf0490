/*
 * Hosts the set-password step shared by the sign-up, forgotten-password and binding flows, picked
 * by the arg_from_page extra. onCreate reads the extras, titles the action bar, binds the views
 * and builds a BindingPasswordPresenterImpl. From then on, text watchers and one click listener
 * forward every edit and tap to the presenter. The presenter answers through the SetPasswordView
 * methods here, which toggle masking, enable the confirm button, show errors and a progress
 * dialog, and end the flow. Without arg_from_page, nothing is bound and no presenter exists.
 */
package com.cysario.fly.member.mobileregistration;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.member.binding.model.BindingRequestDTO;
import com.cysario.fly.member.mobileregistration.presenter.BindingPasswordPresenter;
import com.cysario.fly.member.mobileregistration.presenter.BindingPasswordPresenterImpl;
import com.teldebex.e7plife.R;

public class SetPasswordActivity extends FlyBaseToolbarActivity implements SetPasswordView {
    /**
     * Stays null unless onCreate sees a non-null arg_from_page; the watchers, the click listener
     * and onDestroy all go through it.
     */
    private BindingPasswordPresenter presenter;
    private EditText passwordInput, confirmPasswordInput;
    private ImageView passwordModeEnterIcon, passwordModeConfirmIcon;
    private Button confirmButton;
    private TextView errorMessageView, policyView, conditionsView;
    private CheckBox termsCheckBox;
    private ProgressDialog progressDialog;
    /**
     * Raw arg_from_page value that picks the toolbar title in onCreate and the toast in
     * onPasswordResetDone, so callers must send exactly the compared strings, including the
     * "form_" spellings.
     */
    private String fromPage;

    /**
     * Passes the whole current text to the presenter on every edit, not just the changed range.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            presenter.onPasswordChanged(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher confirmPasswordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            presenter.onConfirmPasswordChanged(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * One listener shared by five views and dispatched on view id; an id not listed falls through
     * the switch with no effect.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_member_conditions:
                    presenter.showServiceTerms();
                    break;
                case R.id.tv_member_policy:
                    presenter.showPrivacyPolicy();
                    break;
                case R.id.btn_confirm_to_send:
                    // Reads the checkbox state and both raw field texts at tap time and hands them
                    // to the presenter unchanged.
                    presenter.submit(termsCheckBox.isChecked(), passwordInput.getText().toString(), confirmPasswordInput.getText().toString());
                    break;
                // Both eye icons reach the same presenter call; maskPasswordFields and
                // showPasswordFields then update both fields and both icons together.
                case R.id.iv_register_mobile_password_mode_at_enter:
                case R.id.iv_register_mobile_password_mode_at_confirm:
                    presenter.toggleAgreement();
                    break;
            }
        }
    };


    @Override
    public void initContent(ViewGroup container) {
        FrameLayout frameLayout = (FrameLayout) container.findViewById(R.id.container);
        frameLayout.addView(View.inflate(this, R.layout.login_mobile_sign_up_set_password_layout, null));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any of these extras may be absent; only arg_from_page is checked here, and the other two
        // go to the presenter as given.
        fromPage = getIntent().getStringExtra("arg_from_page");
        String mobileNumber = getIntent().getStringExtra("arg_mobile_number");
        String resetPasswordKey = getIntent().getStringExtra("arg_reset_password_key");

        if (null != fromPage) {
            // "from_register_page" or "form_forgot_binding_page" shows the sign-up title,
            // "form_forgot_password_page" the forgot-password title; any other value keeps the
            // default title but still binds and builds the presenter.
            if (fromPage.equals("from_register_page") || fromPage.equals("form_forgot_binding_page")) {
                setActionBarTitle(getString(R.string.login_sign_up_text));
            } else if (fromPage.equals("form_forgot_password_page")) {
                setActionBarTitle(getString(R.string.login_forget_pw_button_text));
            }

            // Listeners go on before the presenter exists; adding a TextWatcher does not fire it,
            // and the presenter is set later in this same onCreate.
            bindViews();
            // When a binding_data extra is present, it is passed as a BindingRequestDTO to the
            // five-argument constructor; otherwise the four-argument form is used.
            if (null != this.getIntent().getSerializableExtra("binding_data")) {
                presenter = new BindingPasswordPresenterImpl(this, mobileNumber, resetPasswordKey, fromPage, (BindingRequestDTO) this.getIntent().getSerializableExtra("binding_data"));
            } else {
                presenter = new BindingPasswordPresenterImpl(this, mobileNumber, resetPasswordKey, fromPage);
            }
        } else {
            // With no arg_from_page, the page keeps only its inflated layout, with no listeners
            // and no presenter.
            Toast.makeText(this, "Parameter FromPage is Null, please putExtra FromPage", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Needed because presenter stays null when arg_from_page was missing.
        if (presenter != null) {
            presenter.onComplete();
        }
    }

    /**
     * Caches the widgets and wires the two text fields to their watchers and the five clickable
     * views to clickListener. The checkbox gets no listener; it is read only on submit.
     */
    private void bindViews() {
        this.passwordInput = (EditText) findView(R.id.et_register_mobile_password);
        this.confirmPasswordInput = (EditText) findView(R.id.et_register_mobile_confirm_password);
        this.passwordModeEnterIcon = (ImageView) findView(R.id.iv_register_mobile_password_mode_at_enter);
        this.passwordModeConfirmIcon = (ImageView) findView(R.id.iv_register_mobile_password_mode_at_confirm);
        this.errorMessageView = (TextView) findView(R.id.tv_register_mobile_password_error_msg);
        this.policyView = (TextView) findView(R.id.tv_member_policy);
        this.conditionsView = (TextView) findView(R.id.tv_member_conditions);
        this.confirmButton = (Button) findView(R.id.btn_confirm_to_send);
        this.termsCheckBox = (CheckBox) findView(R.id.cb_terms);
        this.passwordInput.addTextChangedListener(passwordWatcher);
        this.confirmPasswordInput.addTextChangedListener(confirmPasswordWatcher);
        this.passwordModeEnterIcon.setOnClickListener(clickListener);
        this.passwordModeConfirmIcon.setOnClickListener(clickListener);
        this.conditionsView.setOnClickListener(clickListener);
        this.policyView.setOnClickListener(clickListener);
        this.confirmButton.setOnClickListener(clickListener);
    }

    /**
     * Restricted to this app's package and tagged with this class name under from_activity, so
     * receivers can tell the sender.
     */
    private void sendCloseLoginPageBroadcast() {
        Intent intent = new Intent();
        intent.setAction("close_login_page");
        intent.setPackage(getPackageName());
        intent.putExtra("from_activity", SetPasswordActivity.class.getName());
        FlyApp.getInstance().broadcast(intent);
    }

    /**
     * Same shape as sendCloseLoginPageBroadcast but with action receiver_action_finish.
     */
    private void sendFinishBroadcast() {
        Intent intent = new Intent();
        intent.setAction("receiver_action_finish");
        intent.setPackage(getPackageName());
        intent.putExtra("from_activity", SetPasswordActivity.class.getName());
        FlyApp.getInstance().broadcast(intent);
    }

    private void setActionBarTitle(String title) {
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setTitle(title);
    }

    /**
     * Dismisses only a dialog that exists and is showing; any exception is logged, not thrown.
     */
    @Override
    public void onCancel() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * The dialog is created lazily, and message and cancelable are applied only on that first
     * call. Example: onResult("A", false), onCancel, then onResult("B", true) reshows "A", still
     * not cancelable.
     */
    @Override
    public void onResult(String message, boolean isCancelable) {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(message);
                progressDialog.setCancelable(isCancelable);
            }

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception exception) {
            LogUtils.logException(exception);
        }
    }

    /**
     * Labels the sign-up event by origin: no binding_data gives "MobileAuth", while the types
     * "Facebook", "PayEasy" and "Line" give "Facebook", "PayEasy" and "LineLogin".
     */
    @Override
    public void openRegisterFinish() {
        // 會員成功註冊事件
        String eventLabel = null;
        if (getIntent().getSerializableExtra("binding_data") == null) {
            eventLabel = "MobileAuth";
        } else {
            BindingRequestDTO bindingRequestDTO = (BindingRequestDTO) getIntent().getSerializableExtra("binding_data");
            switch (bindingRequestDTO.getType()) {
                case "Facebook":
                    eventLabel = "Facebook";
                    break;
                case "PayEasy":
                    eventLabel = "PayEasy";
                    break;
                case "Line":
                    eventLabel = "LineLogin";
                    break;
            }
        }

        // unknown binding types are not tracked
        if (eventLabel != null) {
            AnalyticsTracker.trackSignUp(eventLabel);
        }
        // getCallingActivity is non-null only when this page was started for a result, and the
        // finish page opens only if that caller is in this app's package; otherwise this page
        // stays open.
        try {
            final ComponentName caller = getCallingActivity();
            if (caller != null) {
                String packageName = getPackageName();
                if (packageName.equals(caller.getPackageName())) {
                    Intent intent = new Intent(this, MobileRegisterFinishActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public Resources provideResources() {
        return this.getResources();
    }

    /**
     * Sends string resource ids, not text, under the titleId and msgId keys that
     * TextMessageActivity reads.
     */
    @Override
    public void showPrivacyPolicy() {
        Intent intent = new Intent(this, TextMessageActivity.class);
        intent.putExtra("titleId", R.string.login_members_privacy_policy_text);
        intent.putExtra("msgId", R.string.message_private_data_policy);
        startActivity(intent);
    }

    @Override
    public void setConfirmEnabled(boolean on) {
        this.confirmButton.setEnabled(on);
    }

    @Override
    public void showErrorMessage(String message, boolean isShow) {
        // Visible only for a non-empty message with isShow true; the text is set either way, so
        // ("", true) hides and clears the view.
        isShow = !FlyTextUtils.isNullOrEmpty(message) && isShow;
        this.errorMessageView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        this.errorMessageView.setText(message);
    }

    /**
     * Restores dot masking in both fields and the plain eye icon on both toggles.
     */
    @Override
    public void maskPasswordFields() {
        passwordModeEnterIcon.setImageResource(R.drawable.icon_eyes_default);
        passwordModeConfirmIcon.setImageResource(R.drawable.icon_eyes_default);
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * fromPage is non-null here, since a presenter exists only when it was set. Only the two
     * forgot origins get a toast, and both broadcasts go out before this page finishes.
     */
    @Override
    public void onPasswordResetDone() {
        // 清除 LoginPage , finish self
        if (fromPage.equals("form_forgot_password_page")) {
            String innerMsg = "密碼已設定成功，請重新登入";
            FlyApp.showToast(innerMsg);
        } else if (fromPage.equals("form_forgot_binding_page")) {
            String innerMsg = "綁定失敗，請重新輸入資料";
            FlyApp.showToast(innerMsg);
        }
        sendFinishBroadcast();
        sendCloseLoginPageBroadcast();
        finish();
    }

    /**
     * Shows both fields in clear text and switches both icons to the slashed eye.
     */
    @Override
    public void showPasswordFields() {
        passwordModeEnterIcon.setImageResource(R.drawable.icon_eyes_slash_default);
        passwordModeConfirmIcon.setImageResource(R.drawable.icon_eyes_slash_default);
        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        confirmPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    @Override
    public void showTermsOfService() {
        Intent intent = new Intent(this, TextMessageActivity.class);
        intent.putExtra("titleId", R.string.login_members_terms_and_conditions_text);
        intent.putExtra("msgId", R.string.message_terms_of_service);
        startActivity(intent);
    }

    @Override
    public void setPasswordModeVisible(boolean on) {
        passwordModeEnterIcon.setVisibility(on ? View.VISIBLE : View.GONE);
        passwordModeConfirmIcon.setVisibility(on ? View.VISIBLE : View.GONE);
    }
}
