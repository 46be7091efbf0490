/*
 * Runs an external-account login flow. It checks the e-mail and account ID the view submits,
 * registers the member through the account web service, and turns each outcome into view calls.
 * The constructor makes this object the view's login listener and makes registrationListener the
 * model's callback; onComplete removes that callback and cancels any pending request. On a
 * successful login result, MemberManager stores the data before the register screen opens. For
 * LinkErrorEmailExists or RegisterError the server's reply text is shown, and any other failure
 * shows '?'. When provider 1 fails, the e-mail from the Facebook helper reaches the view only if
 * no account is saved.
 */
package com.cysario.fly.location.ui;

import android.content.Context;

import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.facebook.FacebookLogin;
import com.cysario.fly.location.CityDTO;
import com.cysario.fly.location.LocationLookup;
import com.cysario.fly.member.login.LoginListener;
import com.cysario.fly.member.login.LoginView;
import com.cysario.fly.member.login.model.LoginDTO;
import com.cysario.fly.member.registration.model.RegistrationPresenter;
import com.cysario.fly.session.MemberManager;

import retrofit2.Response;

public class LoginPresenterImpl implements LoginListener {
    /**
     * Handles results from the registration model; a null result is treated exactly like
     * onFailure.
     */
    protected RegistrationPresenter.LoginCallback registrationListener = new RegistrationPresenter.LoginCallback() {
        @Override
        public void onSuccess(LoginDTO queryResult) {
            try {
                if (queryResult == null) {
                    onFailure();
                } else {
                    // Progress is closed before branching, so it goes away whatever the result.
                    view.onCancel();
                    if (queryResult.isLoginSuccess()) {
                        LogUtils.logObject("queryResult.isLoginOk()");
                        MemberManager.getInstance().processLoginData(queryResult);
                        view.showRegisterScreen();
                    } else {
                        // Example: LinkErrorEmailExists shows the reply text carried in the
                        // result, while any other failed result shows only '?'. In both cases
                        // showLoginError follows.
                        switch (queryResult.getLoginResult()) {
                            case LinkErrorEmailExists:
                            case RegisterError:
                                view.showAccountForm("結果", queryResult.getReplyMessage(), "確定");
                                break;
                            default:
                                view.showAccountForm("結果", "?", "確定");
                                break;
                        }
                        view.showLoginError();
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public void onFailure() {
            try {
                view.onCancel();
                view.showAccountForm("結果", "?", "確定");
                view.showLoginError();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };
    protected FacebookLogin.ProfileCallback facebookListener = new FacebookLogin.ProfileCallback() {
        @Override
        public void onEmailReceived(String fbEmailStr) {
            try {
                if (fbEmailStr != null && !fbEmailStr.isEmpty() && FlyTextUtils.isNullOrEmpty(view.getSavedAccount())) {
                    view.showErrorMessage(fbEmailStr);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override public void onFailure() { }
    };
    private LoginView view;
    private RegistrationPresenter registerModel;
    private Context context;
    /**
     * Holds the running service call so onComplete can dispose it; each requestLogin call replaces
     * it.
     */
    private io.reactivex.disposables.Disposable loginRequest;

    public LoginPresenterImpl(LoginView view, RegistrationPresenter model, Context context) {
        try {
            this.view = view;
            view.setLoginListener(this);
            registerModel = model;
            model.setCallback(registrationListener);
            this.context = context;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onLoginSucceeded(String email, String pwdOrFbId, CityDTO city, int provider) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            if (email == null || !email.matches("^[a-zA-Z0-9_%+-][a-zA-Z0-9._%+-]+@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$"))
                stringBuilder.append("請填寫正確E-mail\n");
            if (FlyTextUtils.isNullOrEmpty(pwdOrFbId))
                stringBuilder.append("缺乏外部帳戶ID\n");

            // Both problems are collected first, so one dialog reports them together; the request
            // is sent only when none was found.
            if (stringBuilder.length() > 0)
                view.showAccountForm("結果", stringBuilder.toString(), "確定");
            else {
                view.showLoginScreen();
                view.onResult("請稍候...", false);
                // A missing city is sent as region '-1'. A provider outside 0..1 makes
                // requestLogin throw, and the catch below logs it.
                requestLogin(email, city == null ? "-1" : city.getId().toString(), SystemUtility.getDeviceId2(context), pwdOrFbId, provider);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * The screen is gone: the registration model stops reporting to this presenter.
     */
    @Override
    public void onComplete() {
        if (registerModel != null) {
            registerModel.setCallback(null);
        }
        // Disposing stops a pending reply from reaching the observer in requestLogin, which calls
        // the view.
        if (loginRequest != null) {
            loginRequest.dispose();
            loginRequest = null;
        }
    }

    @Override
    public void onLoginCancelled() {
        try {
            // Cancelling the login falls back to the full city list from LocationLookup.
            view.showCityList(LocationLookup.getAllCities());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onLoginFailed(int provider) {
        // Only provider 1 triggers the e-mail request; the answer arrives in facebookListener.
        if (provider == 1)
            try {
                ModelFactory.getFacebookHelper().requestEmail(facebookListener);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
    }

    private void requestLogin(String emailStr, String regionId, String deviceId, String pwdOrFbId, int provider) {
        // if not 1 or 0
        if (provider > 1 || provider < 0)
            throw new IllegalArgumentException("signType must be 1(facebook) or 0(payeasy)");
        // subscribeOn runs the network call on the io scheduler, and observeOn delivers the result
        // on the Android main thread, where the view calls below run.
        loginRequest = ServiceRegistry.getInstance()
                .accountService
                .registerExternalMember(emailStr, regionId, deviceId, pwdOrFbId, String.valueOf(provider))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebServiceCmdResponse<LoginDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        // A transport error ends like a rejected reply: progress is closed and the
                        // '?' form is shown.
                        view.onCancel();
                        view.showAccountForm("結果", "?", "確定");
                        view.showLoginError();
                    }

                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<LoginDTO>> n) {
                        view.onCancel();
                        // An HTTP failure, a missing body, a reply that is not OK or invalid data
                        // each count as failure; getData is read only after this check passes.
                        if (!n.isSuccessful() || n.body() == null || !n.body().isResponseOK() || !n.body().isDataValid()) {
                            view.onCancel();
                            view.showAccountForm("結果", "?", "確定");
                            view.showLoginError();
                        } else {

                            // Uses the same outcome mapping as registrationListener, except that a
                            // rejected login here is not followed by showLoginError.
                            if (n.body().getData().isLoginSuccess()) {
                                LogUtils.logObject("queryResult.isLoginOk()");
                                MemberManager.getInstance().processLoginData(n.body().getData());
                                view.showRegisterScreen();
                            } else {
                                switch (n.body().getData().getLoginResult()) {
                                    case LinkErrorEmailExists:
                                    case RegisterError:
                                        view.showAccountForm("結果", n.body().getData().getReplyMessage(), "確定");
                                        break;
                                    default:
                                        view.showAccountForm("結果", "?", "確定");
                                        break;
                                }
                            }
                        }

                    }
                });
    }


}
