/*
 * Wraps MemberManager's session for older screens and runs the account login request. login picks
 * the PayEasy or the contact endpoint and sends the device id with the credentials. On the main
 * thread it hands the reply to MemberManager before deciding the outcome. A successful login then
 * goes to the listener if one is set; otherwise it ends the calling activity with RESULT_OK.
 * Failures show a toast.
 */
package com.teldebex.e7plife.common.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.member.login.LoginActivity;
import com.cysario.fly.member.login.model.LoginDTO;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.enumeration.MemberConfig;
import com.teldebex.e7plife.enumeration.NetworkService;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * The old screens' view of the member session: whether a member is logged in, opening the login
 * screen, and logging in with an account and password. The session itself is MemberManager's.
 */
public class AccountLoginHelper {
    /**
     * Starts the login screen and, when it is an Activity, receives the login result; any other
     * context only opens the screen.
     */
    private final Context context;
    /**
     * Optional, and read only in onSuccess, so it can be set at any time before the reply comes
     * back.
     */
    private AccountHelperListener listener;

    public AccountLoginHelper(Context context) {
        this.context = context;
    }

    /** Told when a login through {@link #login} went through; without one, an activity closes with RESULT_OK. */
    public void setListener(AccountHelperListener listener) {
        this.listener = listener;
    }

    public boolean isLoggedIn() {
        // Logged in means only that MemberManager holds a member ticket.
        return MemberManager.getInstance().hasMemberTicket();
    }

    public MemberConfig.LoginStatus getLoginStatus() {
        return isLoggedIn() ? MemberConfig.LoginStatus.LoggedIn : MemberConfig.LoginStatus.NotYet;
    }

    /** Opens the login screen. */
    public void startLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            // Android requires the new-task flag when an activity is started from a context that
            // is not an Activity, such as the application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void requestLogin() {
        startLogin();
    }

    /** Logs in with an account (LoginByContact) or a PayEasy id (LoginByPez); a refused login shows the server's message. */
    public void login(NetworkService.MemberService service, String account, String password) {
        // Uses the application context, so the device id does not depend on which context built
        // the helper.
        String deviceId = SystemUtility.getDeviceId2(FlyApp.getInstance());
        // Every service other than LoginByPez, including the register values, goes to the contact
        // login.
        Single<Response<WebServiceCmdResponse<LoginDTO>>> call = service == NetworkService.MemberService.LoginByPez
                ? ServiceRegistry.getInstance().accountService.payeasyLogin(deviceId, account, password)
                : ServiceRegistry.getInstance().accountService.contactLogin(deviceId, account, password);
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Response<WebServiceCmdResponse<LoginDTO>>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<LoginDTO>> response) {
                        // A missing body or missing data shows the HTTP status message and leaves
                        // the session unchanged.
                        LoginDTO data = response.body() == null ? null : response.body().getData();
                        if (data == null) {
                            FlyApp.showToast(response.message());
                            return;
                        }
                        // The login data goes to MemberManager before the success check, so even a
                        // refused login is processed.
                        MemberManager.getInstance().processLoginData(data);
                        if (!data.isLoginSuccess()) {
                            FlyApp.showToast(data.getReplyMessage());
                        } else if (listener != null) {
                            listener.onHelperDone();
                        } else if (context instanceof Activity) {
                            ((Activity) context).setResult(Activity.RESULT_OK);
                            ((Activity) context).finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logException(e);
                        // Failures of the request itself are logged and shown as a toast with the
                        // exception message.
                        FlyApp.showToast(e.getMessage());
                    }
                });
    }
}
