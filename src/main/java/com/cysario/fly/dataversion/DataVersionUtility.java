/*
 * Client side of the data version check: it either starts the checking service or runs the same
 * request with a callback on the main thread, then applies a successful answer. Applying means
 * storing the check time, saving and announcing the app version status, refreshing the city data
 * cache when that item's version arrives, and persisting the returned app config to shared
 * preferences and the FlyApp instance. getAppConfig reads the stored JSON back and falls back to a
 * default object.
 */
package com.cysario.fly.dataversion;

import android.content.Intent;
import android.content.SharedPreferences;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.common.model.ResponseInfo;
import com.cysario.fly.dataversion.appversion.AppVersionPrefs;
import com.cysario.fly.dataversion.appversion.AppVersionStatus;
import com.cysario.fly.dataversion.model.AppConfigDTO;
import com.cysario.fly.dataversion.model.VersionCheckResponse;
import com.cysario.fly.dataversion.model.VersionRequest;
import com.cysario.fly.location.LocationCache;

import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.Single;

import retrofit2.Response;

public class DataVersionUtility {
    /**
     * Receives the outcome of queryDataVersionWithCallback: result is true only after the response
     * has been applied, and url is empty except in the 1999 case.
     */
    public interface VersionResultCallback {
        public void onResult(boolean result, String url);
    }

    public enum ITEM_NAME {

        /**
         * 憑證主題
         */
        PponChannelCategory("PponChannelCategory"),

        /**
         * 城市資料
         */
        CityTownships("CityTownships"),

        /**
         * 銀行版本
         */
        BankNoVersion("BankNoVersion"),

        /**
         * 刷卡資訊地區別
         */
        MembershipCardRegionVersion("MembershipCardRegionVersion"),
        /**
         * 刷卡資訊類型
         */
        MembershipCardCategoryVersion("MembershipCardCategoryVersion"),
        /**
         * 個資收集說明格式訊息
         */
        PersonalDataCollectMatterFormatVersion("PersonalDataCollectMatterFormatVersion");

        private final String _name;

        ITEM_NAME(String name) {
            _name = name;
        }

        /**
         * Null-safe, exact-case comparison against the item's server name.
         */
        public boolean equalsName(String otherName) {
            return otherName != null && _name.equals(otherName);
        }

        @Override
        public String toString() {
            return _name;
        }

    }

    public enum IconThemeEnum {
        Default("");

        String mName;

        IconThemeEnum(String name) {
            mName = name;
        }

        /**
         * Any name that matches no constant returns Default; themeName is dereferenced, so it must
         * not be null.
         */
        public static IconThemeEnum getIconThemebyString(String themeName) {
            for (IconThemeEnum theme : IconThemeEnum.values()) {
                if (themeName.equals(theme.getName())) { return theme; }
            }
            return IconThemeEnum.Default;
        }

        String getName() {
            if (mName.isEmpty()) {
                return "";
            }
            return mName;
        }
    }

    /**
     * Uses the application context, so it can be called without an Activity; each call queues one
     * more check in the service.
     */
    public static void startCheckingService() {
        FlyApp application = FlyApp.getInstance();
        Intent intent = new Intent(application, DataVersionCheckingService.class);
        application.startService(intent);
    }

    public static void queryDataVersionWithCallback(final VersionResultCallback callback) {
        VersionApi api = ServiceRegistry.getInstance().dataVersionService;
        VersionRequest.VersionRequestBuilder builder = new VersionRequest.VersionRequestBuilder();
        builder.withAppName(SystemUtility.getPackageName2());
        builder.withVersion(SystemUtility.getVersionName());
        builder.withOsVersion(String.valueOf(SystemUtility.getSdkVersion()));

        Single<Response<WebApiCmdResponse<VersionCheckResponse>>> call = api.requestVersion(builder.build());
        // Network work runs on the io scheduler and the callback is delivered on the main thread,
        // so callback code may touch the UI.
        call.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Response<WebApiCmdResponse<VersionCheckResponse>>>() {
                    @Override
                    public void onError(Throwable e) {
                        // Each outcome path makes exactly one onResult call, so the caller always
                        // gets an answer.
                        callback.onResult(false, "");
                        LogUtils.logAndRecordError("DataVersion null " + e.toString());
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<VersionCheckResponse>> response) {
                        /*check data version response, data cant be null */
                        if (!response.isSuccessful() || response.body() == null) {
                            callback.onResult(false, "");
                            LogUtils.logAndRecordError("DataVersion null");
                            return;
                        }

                        /*check response code, for process data version check */
                        if (!response.body().isResponseOK() || !response.body().isDataValid()) {
                            String url = "";
                            // Reached only when the data is valid but the result code is not OK:
                            // code 1999 with valid data passes the data's maintain URL, and any
                            // other code gives an empty url, both with result false.
                            if (response.body().getCode() == 1999 && response.body().isDataValid()) {
                                url = response.body().getData().getMainTainUrl();
                            }
                            callback.onResult(false, url);
                            LogUtils.logAndRecordError("[startDataVersionQuery] Code:" + response.body().getCode()
                                    + ", Msg:" + response.body().getMessage()
                                    + ", AppName:" + SystemUtility.getPackageName2()
                                    + ", Version:" + SystemUtility.getVersionName()
                                    + ", OSVersion:" + String.valueOf(SystemUtility.getSdkVersion()));
                        } else {
                            // The response is applied before the callback fires, so a caller
                            // seeing true already finds the new config and version status saved.
                            DataVersionUtility.processVersionResponse(response.body().getData());
                            callback.onResult(true, "");
                        }
                    }
                });
    }

    public static AppConfigDTO getAppConfig() {
        // Reads the JSON that saveAppConfig stored under the same key.
        String str_appConfig = AppVersionPrefs.getPrefs().getString("APP_CONFIG_VERSION", "");
        AppConfigDTO appConfig = null;
        if (!str_appConfig.isEmpty()) {
            appConfig = SystemUtility.getGson().fromJson(str_appConfig, AppConfigDTO.class);
        }
        // Covers both an absent preference and Gson returning null, so this returns a default
        // object instead of null.
        if (appConfig == null) {
            appConfig = new AppConfigDTO();
        }
        return appConfig;
    }

    static void processVersionResponse(VersionCheckResponse data) {
        // One catch covers every step: if a step throws, for example on a null data list, the
        // later steps are skipped and the exception is only logged, while earlier steps stay
        // applied.
        try {
            // The time is saved first, so it is recorded even when a later step fails.
            DataVersionUtility.saveUpgradeTime(System.currentTimeMillis());
            AppVersionStatus appStatus = AppVersionStatus.fromInt(data.getAppVersionCheck());
            AppVersionPrefs.saveVersionStatus(appStatus, SystemUtility.getVersionName(), String.valueOf(SystemUtility.getSdkVersion()));
            AppVersionPrefs.notifyVersionStatus(appStatus);

            for (ResponseInfo itemData : data.getDataVersions()) {
                // Compares against the constant's name(), which here equals its string value;
                // every other item, including the rest of ITEM_NAME, is only logged.
                if (itemData.getItemName().equals(DataVersionUtility.ITEM_NAME.CityTownships.name())) {
                    LocationCache.checkVersion(itemData.getItemValue());
                } else {
                    LogUtils.logAndRecordError("DataVersion ItemName[" + itemData.getItemName() + "] need to process.");
                }
            }

            // A null config is still passed on: Gson writes it as "null", which getAppConfig later
            // parses back to null and replaces with a default object.
            AppConfigDTO appConfig = data.getAppConfig();
            DataVersionUtility.saveAppConfig(appConfig);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public static void saveUpgradeTime(long upgradeTime) {
        // apply() writes to disk asynchronously, but the new value is visible to readers of these
        // preferences at once.
        AppVersionPrefs.getPrefs().edit().putLong("PREFS_VERSION_UPGRADE_TIME", upgradeTime).apply();
    }

    public static void saveAppConfig(AppConfigDTO appConfig) {
        SharedPreferences preferences = AppVersionPrefs.getPrefs();
        String str_appConfig = SystemUtility.getGson().toJson(appConfig);
        // Stores the JSON form so getAppConfig can rebuild it, and the in-memory copy on FlyApp is
        // updated right after so both hold the same config.
        preferences.edit().putString("APP_CONFIG_VERSION", str_appConfig).apply();

        FlyApp.getInstance().setAppConfig(appConfig);
    }
}
