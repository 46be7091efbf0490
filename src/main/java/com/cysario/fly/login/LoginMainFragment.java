/*
 * Login screen fragment that validates an account and password, sends them through an
 * AuthenticationService, and reacts to its callbacks as the LoginResultListener. Clicks on
 * sign-up, forgot-password and Payez are forwarded as page requests to the LoginCallback, while
 * the Facebook button goes through a FacebookLoginHandler whose token is handed to the
 * authenticator. Setters must run before attachment because onAttach reads fbLogin, and the
 * authenticator exists only after onCreateView, which registers this fragment, while onDestroy
 * unregisters it. Results end in a toast and listener.onFinish, a page request for email
 * confirmation or external sign-up, or an error dialog.
 */
package com.cysario.fly.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.FlyApp;
import com.teldebex.e7plife.UranusRegExRules;
import com.cysario.fly.facebook.FacebookLogin;
import com.cysario.fly.login.LoginNewActivity.LoginPage;
import com.cysario.fly.member.authentication.AccountPasswordType;
import com.cysario.fly.member.authentication.AuthenticationService;
import com.cysario.fly.member.authentication.AuthenticationServiceImpl;
import com.cysario.fly.member.authentication.LoginMechanism;
import com.cysario.fly.member.authentication.LoginResponse;
import com.cysario.fly.member.authentication.LoginResult;
import com.cysario.fly.member.authentication.LoginResultListener;
import com.cysario.fly.member.registration.RegistrationType;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.common.account.AccountHelperListener;
import com.teldebex.e7plife.common.account.AccountLoginHelper;

public class LoginMainFragment extends BaseFragment implements LoginResultListener {
    /**
     * Records which field was edited last, so the login button hides the keyboard for that field;
     * it stays null until either field's text changes.
     */
    enum InputModeEnum {Account, Password;}

    private String tag = getClass().toString();
    private Activity activity;
    // Listeners
    LoginCallback listener;
    /**
     * Supplies the Facebook login flow; if it is never set, the Facebook button does nothing.
     */
    private FacebookLoginHandler resultListener;
    // View
    EditText accountInput;
    EditText passwordInput;
    ImageView clearAccountIcon;
    ImageView passwordModeIcon;
    private Button loginButton;
    private ImageButton facebookButton, payezButton;
    private TextView signUpText, forgotPasswordText;
    // Others
    InputModeEnum inputMode;
    private AlertDialog.Builder dialogBuilder;
    private AccountLoginHelper loginHelper;
    /**
     * Tracks whether the password is masked; the eye icon click flips it together with the
     * transformation method and the icon.
     */
    boolean passwordHidden = true;
    private AuthenticationService authenticator;
    /**
     * Holds the trimmed account from the last login() call so onLoginResult can pass it to the
     * email-confirmation page.
     */
    private String account;
    /**
     * When false, the login helper's completion is forwarded to listener.onFinish.
     */
    private boolean fbLogin = true;

    public static LoginMainFragment newInstance() {
        return new LoginMainFragment();
    }

    public LoginMainFragment setListener(LoginCallback listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Only effective before onAttach, which reads this flag to decide whether the login helper
     * reports completion; passing null throws when it is unboxed into the primitive field.
     */
    public LoginMainFragment setFbLogin(Boolean fbLogin) {
        this.fbLogin = fbLogin;
        return this;
    }

    public LoginMainFragment setResultListener(FacebookLoginHandler resultListener) {
        this.resultListener = resultListener;
        return this;
    }

    @Override
    public void onAttach(Activity a) {
        this.activity = a;
        dialogBuilder = new AlertDialog.Builder(activity);
        // A new helper is made on every attach; with the default fbLogin of true no listener is
        // set on it here.
        this.loginHelper = new AccountLoginHelper(a);
        if (!fbLogin)
            loginHelper.setListener(new AccountHelperListener() {
                @Override
                public void onHelperDone() {
                    listener.onFinish();
                }
            });
        super.onAttach(a);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_main_fragment, container, false);
        setRootView(view);
        bindViews(view);
        // Registering here means results arrive only after the view exists; onDestroy removes this
        // fragment from the same authenticator.
        authenticator = new AuthenticationServiceImpl();
        authenticator.addListener(this);
        return view;
    }

    // Listeners
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View w) {
            switch (w.getId()) {
                case R.id.ivDelete:
                    // Clearing the text triggers the account watcher, which hides this clear icon
                    // again and sets the input mode to Account.
                    accountInput.setText("");
                    break;

                case R.id.ivPasswordMode:
                    // Each tap flips between plain and masked text; the slashed eye is shown while
                    // the password is visible.
                    if (passwordHidden) {
                        passwordHidden = false;
                        passwordModeIcon.setImageResource(R.drawable.icon_eyes_slash_default);
                        passwordInput.setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
                    } else {
                        passwordHidden = true;
                        passwordModeIcon.setImageResource(R.drawable.icon_eyes_default);
                        passwordInput.setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
                    }
                    break;

                case R.id.btn17lifeLogin:
                    // If neither field has changed yet, inputMode is null and no keyboard is
                    // hidden before login() runs.
                    if (inputMode == InputModeEnum.Account)
                        hideKeyboard(accountInput);
                    else if (inputMode == InputModeEnum.Password)
                        hideKeyboard(passwordInput);
                    login();
                    break;

                case R.id.btn17LifeSignUp:
                    listener.onPageRequested(LoginPage.SignUp);
                    break;

                case R.id.tvForgotPassword:
                    listener.onPageRequested(LoginPage.ForgotPW);
                    break;

                case R.id.btnFacebook:
                    startFacebookLogin();
                    break;

                case R.id.btnPayez:
                    listener.onPageRequested(LoginPage.Payez);
                    break;
                default:
            }
        }
    };

    private void bindViews(View v) {
        accountInput = (EditText) findCachedView(R.id.et_account);
        accountInput.setHint(R.string.login_account_hint);
        accountInput.setSelected(false);
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the account has text; any edit, including
                // clearing, makes Account the current input mode.
                if (s.length() > 0)
                    clearAccountIcon.setVisibility(View.VISIBLE);
                else
                    clearAccountIcon.setVisibility(View.INVISIBLE);
                inputMode = InputModeEnum.Account;
            }
        });

        passwordInput = (EditText) findCachedView(R.id.et_password);
        passwordInput.setSelected(false);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Same pattern for the password: the eye icon appears only while text is present.
                if (s.length() > 0)
                    passwordModeIcon.setVisibility(View.VISIBLE);
                else
                    passwordModeIcon.setVisibility(View.INVISIBLE);
                inputMode = InputModeEnum.Password;
            }
        });

        // The icons are looked up after the watchers are attached; the watchers touch them only
        // when the text later changes.
        clearAccountIcon = (ImageView) findCachedView(R.id.ivDelete);
        passwordModeIcon = (ImageView) findCachedView(R.id.ivPasswordMode);
        clearAccountIcon.setOnClickListener(clickListener);
        passwordModeIcon.setOnClickListener(clickListener);

        loginButton = (Button) findCachedView(R.id.btn17lifeLogin);
        facebookButton = (ImageButton) findCachedView(R.id.btnFacebook);
        payezButton = (ImageButton) findCachedView(R.id.btnPayez);
        loginButton.setOnClickListener(clickListener);
        facebookButton.setOnClickListener(clickListener);
        payezButton.setOnClickListener(clickListener);

        signUpText = (TextView) findCachedView(R.id.btn17LifeSignUp);
        forgotPasswordText = (TextView) findCachedView(R.id.tvForgotPassword);
        signUpText.setOnClickListener(clickListener);
        forgotPasswordText.setOnClickListener(clickListener);
    }

    @Override
    public void onDestroy() {
        authenticator.removeListener(this);
        super.onDestroy();
    }

    final void hideKeyboard(View from) {
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE; getActivity() is used here
        // rather than the stored activity.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService("input_method");
        imm.hideSoftInputFromWindow(from.getWindowToken(), 0);
    }

    public void startFacebookLogin() {
        // Does nothing without a resultListener; on success the token goes to
        // loginWithFacebookToken, cancel is ignored, and errors are only logged.
        if (resultListener != null)
            resultListener.loginWithFacebook(new FacebookLogin.LoginCallback() {
                @Override
                public void onSuccess(String token) {
                    loginWithFacebookToken(token);
                }

                @Override
                public void onCancel() {}

                @Override
                public void onError() {
                    Log.e("startFbAuthentication", "onError");
                }
            });
    }

    public void loginWithFacebookToken(String token) {
        // Null or empty tokens are dropped without any message to the user.
        if ((token != null) && (!token.equals("")))
            authenticator.loginWithFacebook(token);
    }

    public void login() {
        account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString();

        // Empty fields are reported first; the format check then accepts text passing the Email
        // rule or a ten-digit string starting with 09, so "0911111111" passes while "911111111" or
        // "09123" are rejected.
        if (account.equals("") || password.equals(""))
            showEmptyFieldsError(account, password);
        else if (!UranusRegExRules.matches(UranusRegExRules.Type.Email, account) && !account.matches("^09[0-9]{8}$"))
            showError("帳號格式有誤");
        else
            authenticator.login(AccountPasswordType.Contact, account, password);
    }

    /**
     * Only the first empty field is marked selected when the dialog is confirmed: if both are
     * empty, that is the account field.
     */
    private void showEmptyFieldsError(final String account, final String password) {
        // The shared dialogBuilder is reconfigured on each call, so the title, message and button
        // set here replace whatever showError set before.
        dialogBuilder.setTitle(getResources().getString(R.string.dialog_login_error));
        dialogBuilder.setMessage("帳號或密碼未填");
        dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                if ("".equals(account))
                    ((EditText) findCachedView(R.id.et_account)).setSelected(true);
                else if ("".equals(password))
                    ((EditText) findCachedView(R.id.et_password)).setSelected(true);
            }
        });
        dialogBuilder.show();
    }

    private void showError(String message) {
        dialogBuilder.setTitle(getResources().getString(R.string.login_error_title));
        dialogBuilder.setMessage(message);
        dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        dialogBuilder.setCancelable(false);
        // A null click listener lets the OK button simply close the dialog.
        dialogBuilder.setPositiveButton(R.string.dialog_ok_confirm, null);
        dialogBuilder.show();
    }

    // Login results - LoginResultListener
    @Override
    public void onLoginSuccess() {
        // listener may be null here, and then only the toast is shown.
        FlyApp.showToast("登入成功!");
        if (listener != null)
            listener.onFinish();
    }

    @Override
    public void onLoginResult(LoginMechanism method, LoginResponse response) {
        // An inactive-email contact login hands the saved account to the confirmation page; a
        // Facebook login that needs registration passes response.data to external sign-up; any
        // other result, including a null response, shows an error with the server message or a
        // fixed failure text.
        if ((method == LoginMechanism.Contact) && (response != null) && (response.getResult().equals(LoginResult.EmailInactive)))
            listener.onConfirmEmailRequested(account);
        else if ((method == LoginMechanism.Facebook) && (response != null)
                && response.needsRegistration())
            listener.onExternalSignUpRequested(RegistrationType.Facebook, response.data);
        else
            showError((response == null) ? "登入失敗" : response.getMessage());
    }
}
