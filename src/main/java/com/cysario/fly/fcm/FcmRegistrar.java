/*
 * Sends push-registration calls to the server through ServiceRegistry's fcmService. Each call
 * carries the default device id, and every call except clickNotification also sends mobile type
 * "2". Each request runs on an io thread and delivers its callbacks on the main thread. The
 * disposables are not kept, so a request cannot be cancelled once it starts. Only updateToken logs
 * its outcome.
 */
package com.cysario.fly.fcm;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;

import io.reactivex.observers.DisposableSingleObserver;

import retrofit2.Response;

public class FcmRegistrar {


    /**
     * 不理會結果
     */
    public void clickNotification(int pushId) {

        ServiceRegistry.getInstance().fcmService
                .clickNotification(String.valueOf(pushId), SystemUtility.getDefaultDeviceId())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new DisposableSingleObserver<Response<String>>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onSuccess(Response<String> response) {

                    }
                });
    }


    //FCM註冊
    public boolean isRegistered() {
        // Any stored non-empty token counts as registered. The empty default from FcmPreferences
        // means not registered.
        return !FcmPreferences.getRegistrationId().isEmpty();
    }

    public void enableNotice() {

        // Unlike disableNotice, this does not check isRegistered first, so an empty token can be
        // sent.
        ServiceRegistry.getInstance().fcmService
                .setCollectNotice(FcmPreferences.getRegistrationId(), "true", "2", SystemUtility.getDefaultDeviceId())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new DisposableSingleObserver<Response<String>>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onSuccess(Response<String> response) {

                    }
                });
    }

    public void updateToken(String categories, boolean isEnable) {

        // Sends the categories string unchanged, along with the flag as "true" or "false". With
        // the default subscription, categories is just the Delivery channel id.
        ServiceRegistry.getInstance().fcmService
                .setNoticeTokenByCategory(FcmPreferences.getRegistrationId(), categories, String.valueOf(isEnable), "2", SystemUtility.getDefaultDeviceId())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new DisposableSingleObserver<Response<String>>() {
                    @Override
                    public void onError(Throwable e) {
                        // Both outcomes go through logAndRecordError, so a successful reply is
                        // recorded as well.
                        LogUtils.logAndRecordError("receive response " + e.getMessage());
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.logAndRecordError("receive response " + response);
                    }
                });
    }

    public void disableNotice() {

        // Returns without making a request when no token is stored, so disabling before
        // registration does nothing.
        if (!isRegistered()) {
            return;
        }

        ServiceRegistry.getInstance().fcmService
                .setCollectNotice(FcmPreferences.getRegistrationId(), "false", "2", SystemUtility.getDefaultDeviceId())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new DisposableSingleObserver<Response<String>>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onSuccess(Response<String> response) {

                    }
                });
    }
}
