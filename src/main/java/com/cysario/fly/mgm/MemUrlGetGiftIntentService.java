/*
 * Claims a gift for a stored access code once the member is logged in. onHandleIntent runs on the
 * IntentService worker thread, returns early when no code is stored, and otherwise asks
 * MemberManager to ensure a login. Either success callback leads to fetchGiftUrl, which reads the
 * code again and posts it through the MGM service. After an HTTP-successful response with a body,
 * the stored code is cleared so it is not sent again; HTTP failures and errors are only logged and
 * leave the code in place.
 */
package com.cysario.fly.mgm;

import android.app.IntentService;
import android.content.Intent;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.AppPrefs;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.member.login.model.LoginDTO;
import com.cysario.fly.session.MemberManager;

import retrofit2.Response;

public class MemUrlGetGiftIntentService extends IntentService {

    public MemUrlGetGiftIntentService() {
        super("MemGetGiftIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            AppPrefs appPrefs = new AppPrefs(getApplicationContext());
            // A null or empty code means there is nothing to claim, so no login is attempted.
            if (FlyTextUtils.isNullOrEmpty(appPrefs.getMgmAccessCode())) {
                return;
            }

            fetchOnLogin();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    private void fetchOnLogin() {
        try{
            MemberManager memberManager = MemberManager.getInstance();
            // Without a member ticket nothing happens, and the code stays stored for a later run.
            if (memberManager.hasMemberTicket()) {
                memberManager.ensureLogin(new MemberManager.LoginCallback() {
                    @Override
                    public void onLoggedIn() {
                        fetchGiftUrl();
                    }

                    @Override
                    public void onSuccess3(int statusCode, LoginDTO memberInfo) {
                        fetchGiftUrl();
                    }

                    // A login failure does nothing here, so the access code is kept.
                    @Override
                    public void onError2(int statusCode, int errorCode, String message) {
                    }
                });
            }
        }
        catch (Exception ex){
            LogUtils.logException(ex);
        }
    }

    private void fetchGiftUrl() {
        try {
            // Read from prefs again when the login callback fires; an empty value by then stops
            // the request.
            String accessCode = new AppPrefs(getApplicationContext()).getMgmAccessCode();
            if (!FlyTextUtils.isNullOrEmpty(accessCode)) {
                requestGift(accessCode);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    private void requestGift(String accessCode) {

        // The call runs on the io scheduler, and its result is delivered on the Android main
        // thread.
        ServiceRegistry.getInstance().mgmService.getGiftByCode(accessCode)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse> value) {
                        try {
                            if (value.isSuccessful() && value.body() != null) {
                                if (value.body().isResponseOK()) {
                                    // Both branches clear the stored code, so a server-side
                                    // rejection is logged but never retried with the same code.
                                    new AppPrefs(getApplicationContext()).setMgmAccessCode("");
                                } else {
                                    new AppPrefs(getApplicationContext()).setMgmAccessCode("");
                                    LogUtils.logAndRecordError(value.body().getMessage());
                                }
                            }
                            else{
                                // A non-2xx status or an empty body only logs the HTTP message;
                                // the code is kept for another attempt.
                                LogUtils.logAndRecordError(value.message());
                            }
                        }
                        catch (Exception ex){
                            LogUtils.logException(ex);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport or conversion failures arrive here; they are logged, and the
                        // code is kept.
                        LogUtils.logAndRecordError(e.getMessage());
                    }
                });
    }

}
