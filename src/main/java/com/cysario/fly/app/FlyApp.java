/*
 * Application subclass holding process-wide state: the static instance other classes use, a toast
 * handler, pay and app config, in-memory counters and filter and channel caches. onCreate requests
 * the FCM token, sets instance, then initApp sets up logging, runs settings migrations for a
 * logged-in member, installs cookies, registers the show_channel receiver and starts analytics. A
 * separate init(boolean) call, guarded by a static flag, creates the toast handler, loads location
 * data, optionally starts the data version check and loads app and pay config; showToast and
 * getConfig depend on it. buildUserAgent composes the User-Agent from member or Facebook ids.
 */
package com.cysario.fly.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.cysario.fly.ShowChannelReceiver;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.dataversion.DataVersionUtility;
import com.cysario.fly.dataversion.model.AppConfigDTO;
import com.cysario.fly.e7lifepay.model.CysaRioPayConfig;
import com.cysario.fly.e7lifepay.model.CysaRioPayConfigProvider;
import com.cysario.fly.fcm.FcmPreferences;
import com.cysario.fly.fcm.FcmRegisterService;
import com.cysario.fly.fcm.FcmRegistrar;
import com.cysario.fly.gcm.GcmSubscriptionManager;
import com.cysario.fly.location.LocationCache;
import com.cysario.fly.membercenter.setting.MemberSettingHelper;
import com.cysario.fly.session.MemberManager;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.HashMap;

public class FlyApp extends Application
        implements CysaRioPayConfigProvider, com.cysario.fly.deal.product.productcontent.DealDetailStore.Holder {

    /**
     * Set in onCreate before initApp runs; getInstance returns null until then, and Config and
     * FileStorage read through it.
     */
    private static FlyApp instance;
    private GcmSubscriptionManager gcmSubscriptionManager;
    /**
     * Static guard for init: once set, later init calls return at once, even with a different
     * bundleVersionDetection argument.
     */
    private static boolean initialized;
    private static ToastHandler toastHandler;
    private final BroadcastReceiver channelReceiver = new ShowChannelReceiver();
    private AppConfigDTO appConfig;
    /**
     * Per-key counters kept in memory only, so they restart from zero with each new process.
     */
    private HashMap<String, Integer> counters = new HashMap<>();
    private CysaRioPayConfig payConfig;
    /** The deal the older deal page (ProductActivity) last sent to checkout. */
    private com.teldebex.e7plife.module.api.deal.data.DealDetail dealDetail;

    @Override
    public void setDealDetail(com.teldebex.e7plife.module.api.deal.data.DealDetail detail) {
        this.dealDetail = detail;
    }

    public static FlyApp getInstance() {
        return instance;
    }

    /** The channel the older deal list (DealsActivity) shows; null until one is picked. */
    private com.cysario.fly.ChannelEnum currentChannel;
    private static final com.cysario.fly.deal.filter.FilterSettings filterSettings = new com.cysario.fly.deal.filter.FilterSettings();
    private static final com.cysario.fly.deal.filter.ChannelCache channelCache = new com.cysario.fly.deal.filter.ChannelCache();

    public com.cysario.fly.ChannelEnum getCurrentChannel() {
        return currentChannel;
    }

    public void setCurrentChannel(com.cysario.fly.ChannelEnum channel) {
        currentChannel = channel;
    }

    /** The filter bar's last applied selections. */
    public static com.cysario.fly.deal.filter.FilterSettings getFilterSettings() {
        return filterSettings;
    }

    /** The filter options loaded per channel. */
    public static com.cysario.fly.deal.filter.ChannelCache getChannelCache() {
        return channelCache;
    }

    /**
     * Created by initToastHandler with the no-argument Handler constructor, so it is bound to the
     * Looper of the thread running init; show2 posts there, letting any thread raise a toast on
     * that thread.
     */
    private static class ToastHandler extends Handler {

        public void show2(final String text) {
            this.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FlyApp.getInstance(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /* 1 based */
    private int getCounter(String key) {
        if (counters != null) {
            Integer i = counters.get(key);
            if (i != null) {
                return i;
            }
        }
        return 0;
    }

    public static boolean sEnabled = false;

    private void loadAppConfig() {
        appConfig = DataVersionUtility.getAppConfig();
    }

    private void initApp() {
        initLogger();

        // Migrations run only when a member id is present; without one they are skipped and the
        // stored upgrade code stays unchanged, so they run on a later start once an id exists.
        if (MemberManager.getInstance().getId() != null) {
            runUpgrades();
        }

        setupCookies();

        registerChannelReceiver();

        initAnalytics();

        AnalyticsTracker.init(this);

        LogUtils.setCrashlyticsKey("DeviceId", SystemUtility.getDeviceId2(this));
    }

    private void initPayConfig() {
        payConfig = CysaRioPayConfig.getInstance();
    }

    private void initAnalytics() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
    }

    private void initLogger() {
        LogUtils.initLogger();
    }

    private void registerChannelReceiver() {
        IntentFilter changeChannelFilter = new IntentFilter("com.e7plife.show_channel");
        // Sent by the app itself only; from API 33 a receiver registered in code names that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(channelReceiver, changeChannelFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(channelReceiver, changeChannelFilter);
        }
    }

    private void initToastHandler() {
        toastHandler = new ToastHandler();
    }

    public static void showToast(String message) {
        // toastHandler is set only by init, so calling this before init throws a
        // NullPointerException.
        toastHandler.show2(message);
    }

    private void runUpgrades() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Steps run in ascending threshold order, each writing its threshold after it finishes, so
        // an interrupted run resumes at the next step. Example: a stored 53006 skips the first
        // three and runs the 55122, 61219 and 66001 steps; a missing key reads as 0 and runs all
        // six.
        int currentVersionCode = preferences.getInt("PREFS_VERSION_UPGRADE_CODE", 0);

        if (currentVersionCode < 50900) {
            MemberSettingHelper.migrateUserId(this);
            preferences.edit().putInt("PREFS_VERSION_UPGRADE_CODE", 50900).apply();
        }

        if (currentVersionCode < 51010) {
            MemberSettingHelper.migrateCreditCardToSettings(this);

            // 更新完成後紀錄版本
            preferences.edit().putInt("PREFS_VERSION_UPGRADE_CODE", 51010).apply();
        }

        if (currentVersionCode < 53006) {
            MemberSettingHelper.fixSwappedExpiry(this);
            preferences.edit().putInt("PREFS_VERSION_UPGRADE_CODE", 53006).apply();
        }

        if (currentVersionCode < 55122) {
            MemberSettingHelper.migrateLegacy55122(this);
            preferences.edit().putInt("PREFS_VERSION_UPGRADE_CODE", 55122).apply();
        }

        if (currentVersionCode < 61219) {
            MemberSettingHelper.migrateCardNumbers61219(this);
            preferences.edit().putInt("PREFS_VERSION_UPGRADE_CODE", 61219).apply();
        }

        if (currentVersionCode < 66001) {
            MemberSettingHelper.migrateFcmSubscription(this);
            preferences.edit().putInt("PREFS_VERSION_UPGRADE_CODE", 66001).apply();
        }
    }

    @Override
    public CysaRioPayConfig getConfig() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The member id is read as an int with 0 as default, so a missing id is sent as "0";
        // payConfig stays null until init has run initPayConfig, and the same object is updated on
        // every call.
        String id = String.valueOf(sharedPreferences.getInt("PREFS_MEMBER_USER_ID", 0));

        payConfig.setMemberID(id);
        payConfig.setPlatform("1");

        return payConfig;
    }

    /**
     * increment a global counter by key and return incremental value
     *
     * @return 1 based
     */
    public int incrementCounter(String key) {
        if (this.counters != null) {
            // getCounter yields 0 for an unseen key, so the first call for a key returns 1 and the
            // next returns 2.
            int value = getCounter(key) + 1;
            counters.put(key, value);
            return value;
        } else {
            return 0;
        }
    }

    public AppConfigDTO getAppConfig() {
        return appConfig;
    }

    /** The older push channel subscription (gcm.GcmRegisterService), made on first use. */
    public synchronized GcmSubscriptionManager getGcmSubscriptionManager() {
        // Lazily created under the instance lock, so concurrent first calls still produce a single
        // manager.
        if (gcmSubscriptionManager == null) {
            gcmSubscriptionManager = new GcmSubscriptionManager();
        }
        return gcmSubscriptionManager;
    }

    public String buildUserAgent(String defaultAgent1) {
        // Example: with "Mozilla/5.0" and member id 123 the result is "Mozilla/5.0 ", then the
        // fixed App17userId segment, then "mid/123;"; a null or empty default agent drops the
        // leading part and its space.
        String originAgent = defaultAgent1 != null && !defaultAgent1.equals("") ? defaultAgent1 + " " : "";

        // append 17Life app ID
        originAgent += "App17userId/" + "AND2013642487" + ";";

        String memberId = "";
        try {
            // If getId() returns null, toString throws and the catch leaves memberId empty, which
            // then triggers the Facebook id fallback below.
            memberId = MemberManager.getInstance().getId().toString();
        } catch (Exception ignored) {
        }

        // 17Life member ID 不存在，就去找看看有無 FB member ID
        if (memberId == null || memberId.equals("") || memberId.equals("-1") || memberId.equals("0")) {
            memberId = "";
            try {
                memberId = MemberManager.getInstance().getFbId();
            } catch (Exception e) {
            }
        }

        // append 17Life memberID
        if (memberId != null && !memberId.equals("")) {
            // When the Facebook fallback also yields null or empty, no mid segment is appended.
            originAgent += "mid/" + memberId + ";";
        }

        return originAgent;
    }

    /**
     * Setup cookie manager.
     */
    public void setupCookies() {
        // Installs a fresh in-memory CookieManager as the process-wide default for java.net
        // connections; calling it again stops using cookies held by the previous one.
        CookieHandler.setDefault(new CookieManager());
    }

    /**
     * Initializes application services.
     */
    public void init(boolean bundleVersionDetection) {
        if (initialized){
            return;
        }

        initToastHandler();
        LocationCache.loadLocationData();
        if (bundleVersionDetection) {
            initDataVersion();
        }
        loadAppConfig();
        initPayConfig();

        initialized = true;
    }

    /**
     * Starts the data version check when the network is connected.
     */
    private void initDataVersion() {
        if (SystemUtility.isNetworkConnected()) {
            DataVersionUtility.startCheckingService();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // Forces the AsyncTask class to be loaded and statically initialised on the thread
            // running onCreate; a missing class is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException ignored) {}

        // The token arrives asynchronously; it is re-registered only when no id is stored yet or
        // the stored id differs from the new token.
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String newToken) {
                        if (FcmPreferences.getRegistrationId().isEmpty() ||
                            !FcmPreferences.getRegistrationId().equals(newToken)) {
                            refreshFcmToken(newToken);
                        }
                    }
                });

        instance = this;

        // initApp runs after instance is assigned, so anything it calls can already use
        // getInstance.
        initApp();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtils.logAndRecordMessage("onLowMemory()");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogUtils.logAndRecordMessage("onTrimMemory(" + level + ")");
        // TRIM_MEMORY_UI_HIDDEN signals that the app's UI has just left the screen, which is
        // reported to analytics as the app stopping.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            AnalyticsTracker.onAppStop(getApplicationContext());
        }
    }

    /**
     * Handle FCM token refreshing logic
     */
    public void refreshFcmToken(String currentToken) {
        try {
            LogUtils.logIf(true, "E7InstanceIDService Refreshed token: " + currentToken);
            // Stores the token first, then enables notices, and starts FcmRegisterService only
            // while FCM is enabled; any exception stops the remaining steps and is logged.
            FcmPreferences.storeRegistrationId(currentToken);
            (new FcmRegistrar()).enableNotice();
            if (FcmPreferences.isFcmEnabled()) {
                Intent intent = new Intent(this, FcmRegisterService.class);
                startService(intent);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void broadcast(Intent intent) {
        sendBroadcast(intent);
    }

    public void setAppConfig(AppConfigDTO config) {
        appConfig = config;
    }
}
