/*
 * Sends one of three AccountApi login calls, each with the device id, and turns the answer into
 * listener callbacks. send subscribes on the IO scheduler and observes on the main thread, so
 * listeners are called on the main thread. A reply that carries data goes to MemberManager first,
 * success or not. A success then enables push notices and calls onLoginSuccess, while a refusal is
 * wrapped in a LoginResponse. A missing body, missing data or a network error gives onLoginResult
 * with a null response.
 */
package com.cysario.fly.member.authentication;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.fcm.FcmRegistrar;
import com.cysario.fly.member.login.model.LoginDTO;
import com.cysario.fly.session.AccountApi;
import com.cysario.fly.session.MemberManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Account, PayEasy and Facebook login through AccountApi. A signed-in member is handed to
 * MemberManager; listeners hear onLoginSuccess, or onLoginResult with the reply that refused it.
 */
public class AuthenticationServiceImpl implements AuthenticationService {
    /**
     * addListener keeps each listener at most once, so no listener hears one result twice.
     */
    private final List<LoginResultListener> listeners = new ArrayList<>();

    @Override
    public void addListener(LoginResultListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(LoginResultListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void login(AccountPasswordType type, String account, String password) {
        AccountApi api = ServiceRegistry.getInstance().accountService;
        String deviceId = SystemUtility.getDeviceId2(FlyApp.getInstance());
        // Any type other than Payeasy goes to the contact (account) login.
        if (type == AccountPasswordType.Payeasy) {
            send(LoginMechanism.Payeasy, api.payeasyLogin(deviceId, account, password));
        } else {
            send(LoginMechanism.Contact, api.contactLogin(deviceId, account, password));
        }
    }

    @Override
    public void loginWithFacebook(String token) {
        send(LoginMechanism.Facebook, ServiceRegistry.getInstance().accountService
                .fbLogin(SystemUtility.getDeviceId2(FlyApp.getInstance()), token));
    }

    private void send(final LoginMechanism mechanism, Single<Response<WebServiceCmdResponse<LoginDTO>>> call) {
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Response<WebServiceCmdResponse<LoginDTO>>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<LoginDTO>> response) {
                        // A null body, as a failed HTTP reply may have, is handled the same as a
                        // reply without data.
                        LoginDTO data = response.body() == null ? null : response.body().getData();
                        if (data == null) {
                            notifyResult(mechanism, null);
                            return;
                        }
                        // MemberManager processes the data before success is checked, so it sees
                        // refused replies too.
                        MemberManager.getInstance().processLoginData(data);
                        if (data.isLoginSuccess()) {
                            // Push notices are enabled only after a successful login.
                            new FcmRegistrar().enableNotice();
                            // The loop runs over a copy, so a listener that removes itself during
                            // its callback does not upset the iteration.
                            for (LoginResultListener l : new ArrayList<>(listeners)) {
                                l.onLoginSuccess();
                            }
                        } else {
                            notifyResult(mechanism, new LoginResponse(data));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        notifyResult(mechanism, null);
                    }
                });
    }

    /**
     * A null response means there was no reply to read; a non-null one carries the server's
     * refusal.
     */
    private void notifyResult(LoginMechanism mechanism, LoginResponse response) {
        for (LoginResultListener l : new ArrayList<>(listeners)) {
            l.onLoginResult(mechanism, response);
        }
    }
}
