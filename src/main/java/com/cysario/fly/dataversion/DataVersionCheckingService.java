/*
 * Background service that asks the version endpoint about this app build and hands a valid answer
 * to DataVersionUtility.processVersionResponse. Each start intent is queued by IntentService and
 * triggers one request built from the package name, version name and SDK level. While the service
 * exists it keeps an AppVersionReceiver registered for the check-version action: onCreate
 * registers it and onDestroy unregisters it, so the two must stay paired. Failures are only
 * logged, and nothing is returned to whoever started the service.
 */
package com.cysario.fly.dataversion;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.dataversion.appversion.AppVersionReceiver;
import com.cysario.fly.dataversion.model.VersionCheckResponse;
import com.cysario.fly.dataversion.model.VersionRequest;

import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.Single;

import retrofit2.Response;

public class DataVersionCheckingService extends IntentService {
    /**
     * Created once per service instance, so onDestroy unregisters the same object that onCreate
     * registered; unregistering an object that was never registered would throw.
     */
    private final BroadcastReceiver versionReceiver = new AppVersionReceiver();

    public DataVersionCheckingService() {
        super("data_version_service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent's extras are not read; every start runs the same query.
        queryDataVersion();
    }

    @Override
    public void onCreate() {
        IntentFilter intentFilter = new IntentFilter("com.e7plife.check_version");
        // Sent by the app itself only; from API 33 a receiver registered in code names that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(versionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(versionReceiver, intentFilter);
        }
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Runs once the queue of start intents is empty; the request subscribed in
        // queryDataVersion is not disposed here and may still be pending.
        unregisterReceiver(versionReceiver);
        super.onDestroy();
    }

    private void queryDataVersion() {
        VersionApi api = ServiceRegistry.getInstance().dataVersionService;
        VersionRequest.VersionRequestBuilder builder = new VersionRequest.VersionRequestBuilder();
        builder.withAppName(SystemUtility.getPackageName2());
        builder.withVersion(SystemUtility.getVersionName());
        builder.withOsVersion(String.valueOf(SystemUtility.getSdkVersion()));

        Single<Response<WebApiCmdResponse<VersionCheckResponse>>> call = api.requestVersion(builder.build());
        // No scheduler is set, so the callbacks run on whatever thread the Single emits on, and
        // the returned disposable is not kept.
        call.subscribe(new DisposableSingleObserver<Response<WebApiCmdResponse<VersionCheckResponse>>>() {
            @Override
            public void onError(Throwable e) {
                LogUtils.logAndRecordError("DataVersion null");
            }

            @Override
            public void onSuccess(Response<WebApiCmdResponse<VersionCheckResponse>> response) {
                /*check data version response, data cant be null */
                if (!response.isSuccessful() || response.body() == null) {
                    LogUtils.logAndRecordError("DataVersion null");
                    return;
                }

                /*check response code, for process data version check */
                if (!response.body().isResponseOK() || !response.body().isDataValid()) {
                    // Reached when HTTP succeeded but the body reports a not-OK code or invalid
                    // data; the request parameters are logged with the code so a rejected check
                    // can be matched to the build that sent it.
                    LogUtils.logAndRecordError("[startDataVersionQuery] Code:" + response.body().getCode()
                            + ", Msg:" + response.body().getMessage()
                            + ", AppName:" + SystemUtility.getPackageName2()
                            + ", Version:" + SystemUtility.getVersionName()
                            + ", OSVersion:" + String.valueOf(SystemUtility.getSdkVersion()));
                } else {
                    // Only reached when the HTTP status, body, result code and data all pass.
                    DataVersionUtility.processVersionResponse(response.body().getData());
                }
            }
        });
    }
}
