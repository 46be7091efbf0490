/*
 * Drives a set-password screen by checking the password and its confirmation as they are typed,
 * enabling confirmation when both match, have at least six characters and fit the pattern, and
 * sending the new password to the account service on submit. After the server accepts the
 * password, the source string given at construction decides what follows. The register and
 * forgot-binding sources log in with the new password, and the forgot-binding source then binds an
 * external account from the stored binding request. Every network call runs on the io scheduler
 * with callbacks on the Android main thread. Each chain ends by dismissing the progress view and
 * then opening the registration-finish screen, reporting reset done, or showing an error.
 */
package com.cysario.fly.member.mobileregistration.presenter;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.fcm.FcmRegistrar;
import com.cysario.fly.member.binding.model.BindingRequestDTO;
import com.cysario.fly.member.login.model.LoginDTO;
import com.cysario.fly.member.login.model.LoginModel;
import com.cysario.fly.member.login.model.LoginModelImpl;
import com.cysario.fly.member.mobileregistration.SetPasswordView;
import com.cysario.fly.member.mobileregistration.model.VoidRequest;
import com.cysario.fly.member.mobileregistration.model.VoidRequestImpl;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

import retrofit2.Response;

public class BindingPasswordPresenterImpl implements BindingPasswordPresenter {
    /**
     * Latest values from the two change handlers; each stays null until its handler first runs,
     * and loginWithPassword logs in with this password field rather than the value passed to
     * submit.
     */
    protected String password;
    protected String confirmPassword;

    private SetPasswordView view;

    private VoidRequest registrationModel;
    private LoginModel loginRepository;
    private boolean agreed = false;

    /**
     * Read only for the forgot-binding source, where loginWithPassword takes its type, id,
     * password or token; the four-argument constructor leaves it null, so that source needs the
     * five-argument constructor.
     */
    private BindingRequestDTO bindingRequest;

    /**
     * Filled from the phoneNumber constructor argument and sent as the account id to both
     * setMobileMemberPasswordByKey and contactLogin.
     */
    private String accountId;
    /**
     * Holds the userName constructor argument; sent as the third argument of
     * setMobileMemberPasswordByKey.
     */
    private String mobileNumber;
    /**
     * Compared with fixed strings after each call to choose the next step; it is dereferenced with
     * equals, so it must be non-null.
     */
    private String source;

    /**
     * Registered on loginRepository in initialize; on success it stores the login data through
     * MemberManager before choosing the next screen, and on failure it only dismisses the progress
     * view.
     */
    private LoginModel.LoginCallback loginCallback = new LoginModel.LoginCallback() {
        @Override
        public void onFailure() {
            view.onCancel();
        }

        @Override
        public void onSuccess(LoginDTO loginData) {
            view.onCancel();
            MemberManager.getInstance().processLoginData(loginData);
            // The finish screen opens only for a successful login from the register source; a
            // failed login or any other source reports reset done.
            if (loginData.isLoginSuccess() && source.equals("from_register_page")) {
                view.openRegisterFinish();
            } else {
                view.onPasswordResetDone();
            }
        }
    };

    public BindingPasswordPresenterImpl(SetPasswordView view, String phoneNumber, String userName, String authorizedTo) {
        initialize(view, phoneNumber, userName, authorizedTo, null);
    }

    public BindingPasswordPresenterImpl(SetPasswordView view, String phoneNumber, String userName, String authorizedTo, BindingRequestDTO requestDTO) {
        initialize(view, phoneNumber, userName, authorizedTo, requestDTO);
    }

    /**
     * Accepts 1 to 12 ASCII letters or digits: abc123 passes, while abc_123, a 13-character value
     * and an empty string fail. The six-character minimum is applied separately by the change
     * handlers.
     */
    private boolean isValidPassword(String password)
    {
        String pattern = "^[a-zA-Z0-9]{1,12}$";
        return password.matches(pattern);
    }

    private void loginWithPassword() {
        // Logs in with the device id, accountId and the password field; the request runs on the io
        // scheduler and the observer is called on the main thread.
        ServiceRegistry.getInstance().accountService.contactLogin(SystemUtility.getDeviceId2(FlyApp.getInstance()), accountId, password)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebServiceCmdResponse<LoginDTO>>>() {
                    @Override
                    public void onError(Throwable error) {

                        view.onCancel();

                        // A transport error is shown as a message only for the forgot-binding
                        // source; other sources report reset done, since this login only follows a
                        // password the server already accepted.
                        if (source.equals("form_forgot_binding_page")) {
                            view.showErrorMessage(FlyTextUtils.withNetworkCode(error.getMessage(), null, null), true);
                        } else {
                            view.onPasswordResetDone();
                        }
                    }

                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<LoginDTO>> response) {
                        if (response.isSuccessful() && response.body() != null && response.body().isResponseOK()) {
                            if (response.body().isDataValid()) {
                                MemberManager.getInstance().processLoginData(response.body().getData());
                                if (response.body().getData().isLoginSuccess()) {
                                    // Register finishes here. Forgot-binding moves on to the
                                    // external binding and leaves the progress view for that call
                                    // to dismiss. Any other source falls through to reset done.
                                    switch (source) {
                                        case "from_register_page":
                                            view.onCancel();
                                            view.openRegisterFinish();
                                            return;
                                        case "form_forgot_binding_page":
                                            // The one fixed type literal selects binding by id and
                                            // password; every other type is treated as token-based
                                            // social binding.
                                            if (bindingRequest.getType().equals("PayEasy")) {
                                                bindPayEasyAccount(bindingRequest.getPezID(), bindingRequest.getPezPassword());
                                            } else {
                                                bindSocialAccount(bindingRequest.getToken(), bindingRequest.getType());
                                            }
                                            return;
                                        default:
                                            view.onCancel();
                                            break;
                                    }
                                } else {
                                    view.onCancel();

                                    // A rejected login shows the server message with the HTTP
                                    // status and body code only for forgot-binding; other sources
                                    // fall through to reset done.
                                    if (source.equals("form_forgot_binding_page")) {
                                        view.showErrorMessage(FlyTextUtils.withNetworkCode(response.body().getMessage(), response.code(), response.body().getCode()), true);
                                        return;
                                    }
                                    view.onCancel();
                                }
                            } else {
                                view.onCancel();

                                if (source.equals("form_forgot_binding_page")) {
                                    view.showErrorMessage(FlyTextUtils.withNetworkCode(response.body().getMessage(), response.code(), response.body().getCode()), true);
                                    return;
                                }
                            }
                        } else {
                            // A non-2xx status or an empty body uses the HTTP message and status,
                            // again only for forgot-binding.
                            view.onCancel();
                            if (source.equals("form_forgot_binding_page")) {
                                view.showErrorMessage(FlyTextUtils.withNetworkCode(response.message(), response.code(), null), true);
                                return;
                            }
                        }

                        // Reached by every path that did not return early, including a successful
                        // login from an unlisted source.
                        view.onPasswordResetDone();
                    }
                });
    }

    private void bindSocialAccount(String token, String type) {
        // Any type other than the first literal is sent as the second one, so the request carries
        // one of those two values.
        ServiceRegistry.getInstance().accountService.bindExternalMember(new BindingRequestDTO.BindingRequestBuilder()
                .withToken(token)
                .withType(type.equals("Facebook") ? "Facebook" : "Line")
                .build())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse>>() {
                    @Override
                    public void onError(Throwable error) {
                        view.onCancel();
                        view.onPasswordResetDone();
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse> response) {
                        view.onCancel();
                        if (response.isSuccessful() && response.body() != null && response.body().isResponseOK()) {
                            // Notifications are enabled only after the server accepts the binding;
                            // a rejected or failed binding still ends with reset done and no error
                            // message.
                            new FcmRegistrar().enableNotice();
                            view.openRegisterFinish();
                            return;
                        }

                        view.onPasswordResetDone();
                    }
                });
    }

    private void bindPayEasyAccount(String pezId, String pezPassword) {
        ServiceRegistry.getInstance().accountService.bindExternalMember(new BindingRequestDTO.BindingRequestBuilder()
                .withType("PayEasy")
                .withPezId(pezId)
                .withPezPassword(pezPassword)
                .build())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse>>() {
                    @Override
                    public void onError(Throwable error) {
                        view.onCancel();
                        view.onPasswordResetDone();
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse> response) {
                        view.onCancel();
                        if (response.isSuccessful() && response.body() != null && response.body().isResponseOK()) {
                            new FcmRegistrar().enableNotice();
                            view.openRegisterFinish();
                            return;
                        }

                        view.onPasswordResetDone();
                    }
                });
    }

    private void setPassword(String password) {
        // Sends accountId, the submitted password and mobileNumber, which all come from initialize
        // or submit; callbacks arrive on the main thread.
        ServiceRegistry.getInstance().accountService.setMobileMemberPasswordByKey(accountId, password, mobileNumber)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse>>() {
                @Override
                public void onError(Throwable error) {
                    view.onCancel();
                    view.showErrorMessage(FlyTextUtils.withNetworkCode(error.getMessage(), null, null), true);
                }

                @Override
                public void onSuccess(Response<WebApiCmdResponse> response) {
                    view.onCancel();
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().isResponseOK()) {
                            // On success only the register and forgot-binding sources go on to a
                            // login, which takes over dismissal and navigation, so this returns
                            // early; other sources fall to reset done below.
                            if (source.equals("from_register_page") || source.equals("form_forgot_binding_page")) {
                                loginWithPassword();
                                return;
                            }
                        } else {
                            view.onCancel();
                            // A server refusal shows its message with the HTTP status and body
                            // code and stops before reset done.
                            view.showErrorMessage(FlyTextUtils.withNetworkCode(response.body().getMessage(), response.code(), response.body().getCode()), true);
                            return;
                        }
                    } else {
                        view.onCancel();
                        // A non-2xx status or an empty body shows the HTTP message and status and
                        // stops.
                        view.showErrorMessage(FlyTextUtils.withNetworkCode(response.message(), response.code(), null), true);
                        return;
                    }

                    view.onCancel();
                    view.onPasswordResetDone();
                }
            });
    }

    /**
     * Shared by both constructors. The network calls depend on this mapping: phoneNumber becomes
     * accountId, userName becomes mobileNumber and authorizedTo becomes source.
     */
    private void initialize(SetPasswordView view, String phoneNumber, String userName, String authorizedTo, BindingRequestDTO requestDTO) {
        this.view = view;
        this.accountId = phoneNumber;
        this.mobileNumber = userName;
        this.source = authorizedTo;

        this.registrationModel = new VoidRequestImpl();
        this.loginRepository = new LoginModelImpl();
        // The callback field initializer runs before any constructor body, so the value is
        // non-null here.
        this.loginRepository.setCallback(loginCallback);
        this.bindingRequest = requestDTO;
    }

    @Override
    public void toggleAgreement() {
        // Flips the field, which only drives field visibility; submit does not read it and uses
        // its own agreed argument.
        agreed = !agreed;

        if (agreed) {
            view.showPasswordFields();
        } else {
            view.maskPasswordFields();
        }
    }

    @Override
    public void onComplete() {
        view.onCancel();
        // Releases the request model created in initialize.
        this.registrationModel.release();
    }

    @Override
    public void showServiceTerms() {
        // Records an analytics event with a fixed category and label before the terms are shown.
        AnalyticsTracker.sendEventNoParams("註冊", "服務條款");
        view.showTermsOfService();
    }

    @Override
    public void showPrivacyPolicy() {
        AnalyticsTracker.sendEventNoParams("註冊", "隱私政策");
        view.showPrivacyPolicy();
    }

    @Override
    public void onPasswordChanged(String newPassword) {
        password = newPassword;
        // Visibility follows whether the field has any text, whatever the checks below decide;
        // newPassword must be non-null or length() throws.
        if (newPassword.length() > 0) {
            view.setPasswordModeVisible(true);
        } else {
            view.setPasswordModeVisible(false);
        }

        // Until the confirmation has been typed once, confirmPassword is null, so the button stays
        // disabled and no error is shown.
        if (confirmPassword == null || password == null) {
            view.setConfirmEnabled(false);
            view.showErrorMessage("", false);
            return;
        }

        // A format error returns without touching the confirm-enabled state, so whatever state
        // came before is kept.
        if (newPassword.length() > 0 && !isValidPassword(password)) {
            view.showErrorMessage(view.provideResources().getString(R.string.mobile_register_password_format_error), true);
            return;
        }

        view.showErrorMessage("", false);

        // If either field has fewer than six characters, nothing is compared and the button is
        // disabled.
        if (confirmPassword.length() < 6 || password.length() < 6) {
            view.setConfirmEnabled(false);
            return;
        }

        // The mismatch message appears only when the lengths are equal: password abc123 with
        // confirmation abc12 just disables the button, while abc124 shows the not-same error.
        if (confirmPassword.length() == password.length()) {
            if (confirmPassword.equals(password)) {
                view.setConfirmEnabled(true);
                view.showErrorMessage("", false);
            } else {
                view.setConfirmEnabled(false);
                view.showErrorMessage(view.provideResources().getString(R.string.mobile_register_password_error_not_same), true);
            }
        } else {
            view.setConfirmEnabled(false);
        }
    }

    @Override
    public void onConfirmPasswordChanged(String newConfirmPassword) {
        confirmPassword = newConfirmPassword;

        // Mirrors onPasswordChanged without the visibility toggle; a null argument stops here and
        // disables the button.
        if (confirmPassword == null || password == null) {
            view.setConfirmEnabled(false);
            view.showErrorMessage("", false);
            return;
        }

        if (newConfirmPassword.length() > 0 && !isValidPassword(confirmPassword)) {
            view.showErrorMessage(view.provideResources().getString(R.string.mobile_register_password_format_error), true);
            return;
        }

        view.showErrorMessage("", false);

        if (confirmPassword.length() < 6 || password.length() < 6) {
            view.setConfirmEnabled(false);
            view.showErrorMessage("", false);
            return;
        }

        if (confirmPassword.length() == password.length()) {
            if (confirmPassword.equals(password)) {
                view.setConfirmEnabled(true);
                view.showErrorMessage("", false);
            } else {
                view.setConfirmEnabled(false);
                view.showErrorMessage(view.provideResources().getString(R.string.mobile_register_password_error_not_same), true);
            }
        } else {
            view.setConfirmEnabled(false);
        }
    }

    @Override
    public void submit(boolean agreed, String newPassword, String newConfirmPassword) {
        // Different lengths disable the button and clear the error without a message. Equal
        // lengths go on to the format and equality checks, so two empty strings reach the format
        // check and fail it.
        if (newConfirmPassword.length() == newPassword.length()) {
            // Only the 1-to-12 pattern is checked here; the six-character minimum is not checked
            // in submit.
            if (!isValidPassword(newPassword)) {
                view.showErrorMessage(view.provideResources().getString(R.string.mobile_register_password_format_error), true);
                return;
            }

            if (newConfirmPassword.equals(newPassword)) {
                view.showErrorMessage("", false);

                // Uses the agreed argument, not the field; without agreement a fixed prompt asks
                // the user to read the terms and privacy policy first.
                if (agreed) {
                    // Passes the wait string to onResult before the request; every callback path
                    // of setPassword later calls onCancel.
                    view.onResult(view.provideResources().getString(R.string.msg_wait), false);
                    setPassword(newPassword);
                } else {
                    view.showErrorMessage("請先閱讀服務條款和隱私政策", true);
                }
            } else {
                view.setConfirmEnabled(false);
                view.showErrorMessage(view.provideResources().getString(R.string.mobile_register_password_error_not_same), true);
            }
        } else {
            view.setConfirmEnabled(false);
            view.showErrorMessage("", false);
        }
    }
}
