/*
 * Implements the account-and-password login screen as the view side of a LoginContract pair.
 * Clicks and key events go to a LoginPresenterImpl built in onActivityCreated, and the presenter
 * calls back into the view methods here to show dialogs, mask or unmask the password, navigate or
 * exit. Line login is started directly from this fragment. Its result comes back through
 * onActivityResult and only the access token goes on to the presenter; every other activity result
 * goes to the Facebook login manager. On success the fragment either notifies its target fragment
 * inside MemberCenterActivity or sets a result on the host activity and finishes it.
 */
package com.cysario.fly.member.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.ServiceLocator;
import com.cysario.fly.app.Config;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.FragmentNavigator;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.app.utility.facebook.FacebookSession;
import com.cysario.fly.facebook.model.FacebookProfile;
import com.cysario.fly.member.MemberManager;
import com.cysario.fly.member.binding.BindingCheckActivity;
import com.cysario.fly.member.binding.model.BindingRequestDTO;
import com.cysario.fly.member.mobileregistration.MobileRegisterActivity;
import com.cysario.fly.member.registration.RegisterExternalFragmant;
import com.cysario.fly.member.registration.RegistrationConfirmingFragment;
import com.cysario.fly.membercenter.MemberCenterActivity;
import com.cysario.fly.membercenter.setting.creditcard.CreditCardUploadIntentService;
import com.cysario.fly.mgm.MemUrlGetGiftIntentService;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.teldebex.e7plife.R;

import java.util.Arrays;

public class LoginE7Fragment extends BaseFragment implements LoginContract.LoginView {
    /**
     * Built in onActivityCreated, replaceable through setPresenter, and released in onDestroy.
     * Clicks reach it through clickListener, so it must be set before any widget is tapped.
     */
    private LoginContract.LoginPresenter presenter;
    /**
     * Only one loading dialog is tracked at a time; showLoading dismisses the previous one before
     * replacing this reference.
     */
    private ProgressDialog progressDialog = null;

    private ImageView passwordModeIcon;
    private ImageView deleteIcon;
    private EditText accountInput;
    private EditText passwordInput;
    private TextView loginButton;
    private ImageButton facebookButton;
    private ImageButton payEasyButton;
    private ImageButton lineButton;
    private TextView signUpButton;
    private TextView forgotPasswordView;

    /**
     * Container that showFragment replaces. It stays 0 unless setContainerId is called, and
     * navigateToPayEasyLogin passes it to the PayEasy page as that page's login type.
     */
    private int containerId = 0;

    /**
     * One listener shared by every clickable widget, dispatching on view id. Most branches only
     * forward to the presenter, which does the validation and navigation.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_delete:
                    // Clear account
                    presenter.clearAccount();
                    break;
                case R.id.iv_password_mode:
                    // Toggle password view mode
                    presenter.togglePasswordMode();
                    break;
                case R.id.btn_17life_login:
                    // Start login task
                    presenter.login(accountInput.getText().toString().trim(), passwordInput.getText().toString());
                    break;
                case R.id.btn_facebook:
                    AnalyticsTracker.sendEventNoParams("", "Facebook");
                    // Drops any cached Facebook session so the presenter always starts a fresh
                    // Facebook login.
                    FacebookSession.clearSession();

                    // Start facebook task
                    presenter.loginWithFacebook();
                    break;
                case R.id.btn_payez:
                    // Start payez task
                    AnalyticsTracker.sendEventNoParams("", "PayEasy");
                    presenter.loginWithPayEasy();
                    break;
                case R.id.btn_line:
                    // Start line login task
                    AnalyticsTracker.sendEventNoParams("", "LineLogin");
                    // Line login does not go through the presenter at this point; the presenter
                    // only sees it once onActivityResult extracts the access token.
                    startLineLogin();
                    break;

                case R.id.btn_17life_sign_up:
                    // Navigate to registration page
                    presenter.signUp();
                    break;
                case R.id.tv_forgot_password:
                    // Navigate to forgot password page
                    presenter.forgotPassword();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only the page theme is set here. containerId stays 0 unless the caller follows up with
     * setContainerId, as LoginE7NewFragment does.
     */
    public static LoginE7Fragment newInstance(int pageTheme) {
        LoginE7Fragment fragment = new LoginE7Fragment();
        fragment.setPageTheme(pageTheme);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching and hands the root to BaseFragment, so that initViews can
        // look up widgets through findView.
        View rootView = inflater.inflate(R.layout.login_main_fragment, container, false);
        setRootView(rootView);
        initViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsTracker.sendAppView("");

        LoginContract.LoginView view = this;
        // The presenter receives this fragment as its view, plus repositories from ServiceLocator.
        // Until this runs, presenter is null unless setPresenter was called.
        presenter = new LoginPresenterImpl(view, ServiceLocator.provideLoginRepository(), ServiceLocator.provideMemberRepository());
    }

    private void initViews() {
        // Set up views
        accountInput = (EditText) findView(R.id.et_account);
        passwordInput = (EditText) findView(R.id.et_password);
        deleteIcon = (ImageView) findView(R.id.iv_delete);
        passwordModeIcon = (ImageView) findView(R.id.iv_password_mode);
        loginButton = (TextView) findView(R.id.btn_17life_login);
        facebookButton = (ImageButton) findView(R.id.btn_facebook);
        payEasyButton = (ImageButton) findView(R.id.btn_payez);
        lineButton = (ImageButton) findView(R.id.btn_line);
        signUpButton = (TextView) findView(R.id.btn_17life_sign_up);
        forgotPasswordView = (TextView) findView(R.id.tv_forgot_password);
        accountInput.setHint(R.string.login_account_hint);
        accountInput.setSelected(false);
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                // Warn when the account is neither an e-mail nor a mobile number
                if (!focus
                        && !StringUtils.isEmail(accountInput.getText().toString())
                        && !accountInput.getText().toString().matches("")
                        && !accountInput.getText().toString().matches("^09[0-9]{8}$")) {
                    // The check runs only when the field loses focus. An empty field, an address
                    // accepted by StringUtils.isEmail, or ten digits starting with 09 (e.g.
                    // 0912345678) all pass; 091234567, with nine digits, raises this dialog. The
                    // button has no action, so the dialog only informs.
                    showAlertDialog(android.R.drawable.ic_dialog_alert, R.string.login_error_title, "帳號格式有誤", R.string.dialog_ok_confirm, null);
                }
            }
        });
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The delete icon follows whether the account has text. INVISIBLE keeps its layout
                // space, so the field does not shift as the icon appears.
                if (editable.length() > 0) {
                    deleteIcon.setVisibility(View.VISIBLE);
                } else {
                    deleteIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        passwordInput.setSelected(false);

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The eye icon appears only while the password field has text, so the mask toggle
                // is offered only when there is something to reveal.
                if (editable.length() > 0) {
                    passwordModeIcon.setVisibility(View.VISIBLE);
                } else {
                    passwordModeIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        passwordInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Reacts only to the key release, so one Enter press submits once. It reuses the
                // login button's click path, so the same trimmed account and presenter.login call
                // apply. Returning true consumes that Enter release; other keys fall through.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        hideSoftKeyboard(view);
                        loginButton.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        deleteIcon.setOnClickListener(clickListener);
        passwordModeIcon.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        facebookButton.setOnClickListener(clickListener);
        payEasyButton.setOnClickListener(clickListener);
        lineButton.setOnClickListener(clickListener);
        signUpButton.setOnClickListener(clickListener);
        forgotPasswordView.setOnClickListener(clickListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards destruction that happens before onActivityCreated had a chance to create the
        // presenter.
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11112 is the request code used by startLineLogin. Every other request code is forwarded
        // unchanged to the Facebook login manager.
        if (requestCode == 11112) { // when the line login activity is complete
            LineLoginResult lineLoginResult = LineLoginApi.getLoginResultFromIntent(data);

            switch (lineLoginResult.getResponseCode()) {
                case SUCCESS:
                    // Login successful
                    String accessToken = lineLoginResult.getLineCredential().getAccessToken().getTokenString();
                    // trigger event & pass accessToken to login presenter
                    presenter.loginWithLine(accessToken);
                    break;

                case CANCEL:
                    // Login canceled by user
                    FlyApp.showToast(getString(R.string.binding_line_cancel_message));
                    break;

                // Any Line response other than SUCCESS or CANCEL, such as a network or server
                // error, shows the generic error toast.
                default:
                    FlyApp.showToast(getString(R.string.binding_line_error_message));
                    break;
            }

        } else { // otherwise
            // forward result to the Facebook login manager
            ServiceLocator.getFacebookLoginManager().onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Must be called before any showFragment navigation for child pages to replace the right
     * container.
     */
    public void setContainerId(int id) {
        this.containerId = id;
    }

    @Override
    public void setPresenter(LoginContract.LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading(String message, boolean cancellable) {
        try {
            // Dismisses the current dialog first so that only one is tracked. createProgressDialog
            // may return null, in which case nothing is shown. Exceptions and Errors are logged
            // and not thrown, so a display failure never reaches the presenter.
            hideLoading();
            progressDialog = createProgressDialog(getActivity(), message, cancellable);
            if (progressDialog != null) {
                progressDialog.show();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } catch (Error e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void hideLoading() {
        try {
            // The isShowing check skips dialogs already dismissed; the field keeps its old
            // reference afterwards.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } catch (Error e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void showAlertDialog(int icon, int title, String message, int buttonText, DialogInterface.OnClickListener buttonAction) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            if (icon != 0) builder.setIcon(icon);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(buttonText, buttonAction);
            builder.show();
        } catch (Exception e) {
            ErrorLogger.log(e);
        } catch (Error e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void showAlertDialogRes(int icon, int title, int message, int buttonText, DialogInterface.OnClickListener buttonAction) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            if (icon != 0) builder.setIcon(icon);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(buttonText, buttonAction);
            builder.show();
        } catch (Exception e) {
            ErrorLogger.log(e);
        } catch (Error e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void setAccountText(String value) {
        accountInput.setText(value);
    }

    @Override
    public void showPassword() {
        passwordModeIcon.setImageResource(R.drawable.login_eye_open);
        // HideReturnsTransformationMethod shows the password as plain text; hidePassword restores
        // masking, and each also swaps the eye icon to match.
        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    @Override
    public void hidePassword() {
        passwordModeIcon.setImageResource(R.drawable.login_eye_close);
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * Runs in this order: start CreditCardUploadIntentService only when a member ticket exists,
     * set the analytics user, track the login type, start MemUrlGetGiftIntentService, then leave
     * the screen along the same path as returnToPreviousScreen. Login types other than the three
     * listed cases are not tracked.
     */
    @Override
    public void onLoginSucceeded(String loginType) {
        // Update CC list for current user
        if (MemberManager.getInstance().hasMemberTicket()) {
            Intent intent = new Intent(getActivity(), CreditCardUploadIntentService.class);
            getActivity().startService(intent);
        }
        // getMember() is dereferenced without a check, so a member must already be set by the time
        // success is reported.
        AnalyticsTracker.setUser(MemberManager.getInstance().getMember().toString());
        switch (loginType) {
            case "":
                AnalyticsTracker.trackLogin("E7Login");
                break;

            case "Facebook":
                AnalyticsTracker.trackLogin("Facebook");
                break;

            case "Line":
                AnalyticsTracker.trackLogin("LineLogin");
                break;

            default:
                break;
        }
        FlyApp.showToast("");
        getActivity().startService(new Intent(getActivity(), MemUrlGetGiftIntentService.class));
        // Inside MemberCenterActivity, the target fragment (attached with request code 1717 by
        // LoginE7NewFragment) is notified and then a back press pops this page. In any other host,
        // the activity finishes with RESULT_OK and isLoginSuccess set to true for its caller.
        if (getActivity() instanceof MemberCenterActivity) {
            getTargetFragment().onActivityResult(1717, Activity.RESULT_OK, null);
            getActivity().onBackPressed();
        } else {
            Intent intent = new Intent();
            intent.putExtra("isLoginSuccess", true);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Same exit as the end of onLoginSucceeded, but without analytics or starting services; the
     * caller still receives the success signal.
     */
    public void returnToPreviousScreen() {

        if (getActivity() instanceof MemberCenterActivity) {
            getTargetFragment().onActivityResult(1717, Activity.RESULT_OK, null);
            getActivity().onBackPressed();
        } else {
            Intent intent = new Intent();
            intent.putExtra("isLoginSuccess", true);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public void showEmptyMessage() {
        FlyApp.showToast("");
    }

    @Override
    public void navigateToRegistrationConfirm(String facebookToken) {
        // Replaces this page within containerId, passes the Facebook token as an argument, and
        // retitles the action bar.
        showFragment(RegistrationConfirmingFragment.newInstance(facebookToken, getPageTheme()), R.string.login_congratulations);
    }

    @Override
    public void loginWithFacebook(FacebookProfile profile) {
        // Hands this fragment to the shared Facebook login manager; its later results arrive
        // through the else branch of onActivityResult.
        ServiceLocator.getFacebookLoginManager().login(this, profile);
    }

    @Override
    public void navigateToExternalRegister(String facebookToken) {
        showFragment(RegisterExternalFragmant.newInstance(1, facebookToken, getPageTheme()), R.string.login_fb_account_sign_up_17life);
    }

    @Override
    public void navigateToPayEasyLogin() {
        // The PayEasy page gets containerId as its login type and this fragment as its target
        // under request code 11111.
        LoginPayeasyFragment fragment = LoginPayeasyFragment.newInstance(getPageTheme());
        fragment.setLoginType(containerId);
        fragment.setTargetFragment(LoginE7Fragment.this, 11111);
        showFragment(fragment, R.string.login_pez_login_text);
    }

    public void startLineLogin() {
        // Requests only the PROFILE scope with the configured channel id. The result returns to
        // onActivityResult under request code 11112.
        Intent loginIntent = LineLoginApi.getLoginIntent(getActivity(), Config.LINE_CHANNEL_ID,
                new LineAuthenticationParams.Builder().scopes(Arrays.asList(new Scope[]{Scope.PROFILE})).build());
        startActivityForResult(loginIntent, 11112);
    }


    @Override
    public void navigateToBindingCheck(String accessToken, String accountName) {
        Intent intent = new Intent(getActivity(), BindingCheckActivity.class);
        // The token and account name are packed into a BindingRequestDTO and sent under the
        // binding_data extra for BindingCheckActivity.
        BindingRequestDTO bindingRequest = new BindingRequestDTO.BindingRequestBuilder()
                .setAccountName(accountName)
                .setToken(accessToken)
                .build();
        intent.putExtra("binding_data", bindingRequest);
        startActivity(intent);
    }

    @Override
    public void navigateToForgotPassword() {
        startActivity(new Intent(getActivity(), ForgotPasswordActivity.class));
    }

    @Override
    public void navigateToMobileRegister() {
        startActivity(new Intent(getActivity(), MobileRegisterActivity.class));
    }

    @Override
    public void hideFocusedKeyboard() {
        // Hides the keyboard only for the focused field, checking account first. Nothing happens
        // if neither field has focus.
        if (accountInput != null && accountInput.isFocused()) {
            hideSoftKeyboard(accountInput);
        } else if (passwordInput != null && passwordInput.isFocused()) {
            hideSoftKeyboard(passwordInput);
        }
    }

    @Override
    public void focusEmptyField() {
        // Marks the first empty field, account before password, as selected. This sets the
        // selected state, the same state cleared in initViews, not input focus.
        if (accountInput.getText().toString().length() == 0)
            accountInput.setSelected(true);
        else if (passwordInput.getText().toString().length() == 0)
            passwordInput.setSelected(true);
    }

    @Override
    public void logoutFacebook() {
        FacebookSession.logout();
    }

    private void hideSoftKeyboard(View view) {
        // Hiding uses the view's window token, so the view must be attached to a window for this
        // call to have an effect.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void showFragment(Fragment fragment, int titleResId) {
        // Gives the navigator the current action bar title before setting the new title for the
        // page being shown.
        FragmentNavigator.replaceFragment(getActivity(), containerId, fragment, getActionBarTitle());
        setActionBarTitleRes(titleResId);
    }
}
