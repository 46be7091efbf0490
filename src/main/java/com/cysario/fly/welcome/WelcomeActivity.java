/*
 * Runs app startup. onCreate deletes expired ad cache files, resets a map alert preference, starts
 * a data version check and records who opened the app. A successful check leads to
 * continueStartupFlow, which starts at most one of the first-install guide, the feature guide or
 * mobile verification for a result, and otherwise calls goToNextScreen directly. Each returned
 * result clears showSplash and ends in goToNextScreen; in the first-install case a
 * screenshot-sharing dialog comes first. goToNextScreen prefers an intent built from a deep-link
 * URL, then one from push extras, and otherwise opens HomeActivity, waiting two seconds only when
 * no step was shown.
 */
package com.cysario.fly.welcome;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.WebViewActivity;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.DeepLinkUtils;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.launch.LaunchHelper;
import com.cysario.fly.crm.CrmActivity;
import com.cysario.fly.crm.model.CRMIssueType;
import com.cysario.fly.dataversion.DataVersionUtility;
import com.cysario.fly.deal.channel.ChannelActivity;
import com.cysario.fly.deal.product.productcontent.ProductContentNewActivity;
import com.cysario.fly.event.EventTabActivity;
import com.cysario.fly.fcm.FcmRegistrar;
import com.cysario.fly.guideline.GuidelineActivity;
import com.cysario.fly.guideline.LatestFeatureMgmVersionActivity;
import com.cysario.fly.home.HomeActivity;
import com.cysario.fly.membercenter.OtherInfoActivity;
import com.cysario.fly.membershipcard.detail.MembershipCardDetailActivity;
import com.cysario.fly.message.MessageCenterActivity;
import com.cysario.fly.mobileauth.MobileAuthActivity;
import com.cysario.fly.mobileauth.MobileAuthHelper;
import com.cysario.fly.pokeball.PokeballUtility;
import com.cysario.fly.widget.PopDialog;
import com.google.android.gms.appindexing.AndroidAppUri;
import com.teldebex.e7plife.R;

import java.io.File;
import java.util.Locale;

public class WelcomeActivity extends FlyBaseActivity{

    /**
     * Request codes tell onActivityResult which startup step returned.
     */
    private static final int REQ_RUN_APP_GUIDE = 1000;
    private static final int REQ_FEATURE_GUIDE = 1001;
    private static final int REQ_MOBILE_AUTH = 1002;
    private static final int REQ_SHARE_SETTING = 1003;

    /**
     * Set by getIntentFromExternalUrl whenever the launch carried a matching URL, even if no
     * deep-link intent came of it, and then passed to HomeActivity as external_url.
     */
    private String externalUrl;
    /**
     * Stays true only until a started activity returns a result, so the splash delay applies only
     * when no guide or verification step ran.
     */
    private boolean showSplash = true;

    @Override
    protected boolean allowBackNavigation() {
        return false;
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }
    
    //跑App引導的地方
    private boolean isFirstInstall() {
        SharedPreferences prefs = getPreferences();
        // An absent key reads as true, so a fresh install counts as first; continueStartupFlow
        // stores false right after launching the guide.
        return prefs.getBoolean("PREFS_APP_FIRST_INSTALL", true);
    }
    
    private boolean shouldShowFeatureGuide() {
        SharedPreferences prefs = getPreferences();
        int lastVersion = prefs.getInt("PREFS_VERSION_NEWFEATURE_CODE", 0);

        // Returns true at most once per stored value: with MGM enabled and a stored code below
        // 70000 (0 when unset), it writes 70000 before returning, so later launches fail the
        // check. With MGM off nothing is written.
        if (FlyApp.getInstance().getAppConfig().isShowMgm() && lastVersion < 70000) {
            prefs.edit()
                    .putInt("PREFS_VERSION_NEWFEATURE_CODE", 70000)
                    .apply();
            return true;
        } else {
            return false;
        }
    }
    
    //取得開啟app某url的APP是誰
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private void recordReferrer() {
        try {
            Uri referrerUri = getReferrer();
            if (referrerUri != null) {
                String referrer = "";
                boolean needToRecord = true;
                // Web schemes are labelled web and android-app referrers are split by package; any
                // other scheme leaves the label empty, which is recorded as null below.
                if (referrerUri.getScheme().equals("http") ||
                        referrerUri.getScheme().equals("https")) {
                    referrer = "web";

                } else if (referrerUri.getScheme().equals("android-app")) {
                    AndroidAppUri appLink = AndroidAppUri.newAndroidAppUri(referrerUri);
                    String packageName = appLink.getPackageName();
                    // The search app counts as googleApp only when its referrer carries a deep
                    // link; otherwise the empty label is recorded as null.
                    if ("com.google.android.googlequicksearchbox".equals(packageName)) {
                        if (appLink.getDeepLinkUri() != null) {
                            referrer = "googleApp";
                        }

                    } else if ("com.google.appcrawler".equals(packageName)) {
                        // Crawler visits send no event and fall through to the Criteo call with
                        // null.
                        needToRecord = false;

                    } else {
                        // Other apps are labelled with their package, e.g.
                        // otherApp:com.example.reader.
                        referrer = String.format(Locale.getDefault(), "otherApp:%s", packageName);
                    }
                }

                if (needToRecord) {
                    if (FlyTextUtils.isNullOrEmpty(referrer)) {
                        referrer = "null";
                    }

                    // The label names the source and the value is the full launch URL, which is
                    // also sent as the Criteo search.
                    String eventLabel = String.format("RecordReferrer(%s)", referrer);
                    String eventValue = getIntent().getDataString();
                    AnalyticsTracker.sendEventWithPairs("Referrer", eventLabel, eventValue);

                    AnalyticsTracker.sendCriteoSearch(eventValue);
                    return;
                }
            }

            // Reached when there is no referrer or for the crawler; an exception, such as from a
            // null scheme, is logged instead and nothing is sent.
            AnalyticsTracker.sendCriteoSearch(null);

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public Uri getReferrer() {
        // API 22 and up use the platform referrer; older versions read it from the launch intent's
        // extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return super.getReferrer();
        } else {
            return getReferrerFromExtras();
        }
    }

    //為了向下兼容
    private Uri getReferrerFromExtras() {
        Intent intent = getIntent();
        // The parcelable referrer extra is read only on API 17 and up; the string-name extra is
        // tried next, and null comes back when neither is present.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Uri referrerUri = intent.getParcelableExtra(Intent.EXTRA_REFERRER);
            if (referrerUri != null) {
                return referrerUri;
            }
        }

        String encodedUri = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
        if (encodedUri != null) {
            try {
                return Uri.parse(encodedUri);
            } catch (ParseException e) {
                // ignore
            }
        }
        
        return null;
    }

    //進入下一個頁面
    public void goToNextScreen() {
        // A deep-link URL wins over push extras; either resulting intent replaces this screen.
        Intent intent = getIntentFromExternalUrl();
        if (intent == null) {
            intent = getIntentFromPush();
        }

        if (intent != null) {
            startActivity(intent);
            finish();

        } else {
            if (showSplash) {
                // A two-second timer that ticks each second; the ticks do nothing and all the work
                // happens in onFinish.
                new CountDownTimer(2 * 1000, 1 * 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        // HomeActivity starts only when FlyApp.sEnabled is false, but this screen
                        // finishes either way.
                        if (!FlyApp.sEnabled) {
                            Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
                            if (!FlyTextUtils.isNullOrEmpty(externalUrl)) {
                                intent.putExtra("external_url", externalUrl);
                            }
                            startActivity(intent);
                        }

                        finish();
                    }
                }.start();

            } else {
                // With a step already shown, Home opens at once, still carrying the launch URL if
                // one was seen.
                intent = new Intent(WelcomeActivity.this, HomeActivity.class);
                if (!FlyTextUtils.isNullOrEmpty(externalUrl)) {
                    intent.putExtra("external_url", externalUrl);
                }

                startActivity(intent);
                finish();
            }
        }
    }

    //依序顯示引導頁、新功能頁或手機驗證，否則進入下一頁
    private void continueStartupFlow() {
        SharedPreferences prefs;
        // Only the first matching step runs per call, in this order, and its result comes back
        // through onActivityResult.
        if (isFirstInstall()) {
            startActivityForResult(new Intent(this, GuidelineActivity.class), REQ_RUN_APP_GUIDE);

            // Written right after starting the guide, so the guide is not shown on later launches
            // whatever its outcome.
            prefs = getPreferences();
            prefs.edit()
                    .putBoolean("PREFS_APP_FIRST_INSTALL", false)
                    .apply();

        } else if (shouldShowFeatureGuide()) {
            startActivityForResult(new Intent(this, LatestFeatureMgmVersionActivity.class),
                    REQ_FEATURE_GUIDE);

        } else if (MobileAuthHelper.shouldShowAuthPrompt(this)) {
            startActivityForResult(new Intent(this, MobileAuthActivity.class),
                    REQ_MOBILE_AUTH);
            // Records that the verification prompt was shown.
            prefs = getPreferences();
            prefs.edit()
                    .putBoolean("APP_IS_SHOWED_MOBILE_AUTH", true)
                    .apply();

        } else {
            goToNextScreen();
        }
    }

    //驗證資料版本
    private void checkDataVersion() {
        // True continues the startup flow. False with a URL opens that page in WebViewActivity and
        // finishes. False without a URL shows a version-check error dialog that ignores outside
        // taps and finishes on close.
        DataVersionUtility.queryDataVersionWithCallback(new DataVersionUtility.VersionResultCallback() {
            @Override
            public void onResult(boolean result, String url) {
                if (result) {
                    continueStartupFlow();
                } else if (url != null && url.length() > 0) {
                    Intent intent = new Intent(WelcomeActivity.this, WebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    finish();
                } else {
                    PopDialog dia = new PopDialog(WelcomeActivity.this);
                    dia.setCanceledOnTouchOutside(false);
                    dia.setMessageText("版本驗證錯誤");
                    dia.setCancelButton(getString(R.string.close), new PopDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(PopDialog dialog) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    dia.show();
                }
            }
        });
    }

    /**
     * 如果是快取，那30天後delete它，不佔儲存空間。
     */
    private void clearExpiredAdCache() {
        // Files in the cysario_ad cache folder whose last change is older than 2592000000 ms (30 ×
        // 24 × 3600 × 1000) are deleted, and each delete result is logged.
        File dir = new File(getCacheDir(), "cysario_ad");
        if (dir.exists()) {
            File[] files = dir.listFiles();
            long cutoff = System.currentTimeMillis() - 2592000000L;
            for (File f : files) {
                if (f.lastModified() < cutoff) {
                    LogUtils.logObject("delete file result:" + f.delete());
                }
            }
        }
    }

    private Intent getIntentFromExternalUrl() {
        Intent externalIntent = null;
        try {
            // Accepts http, https and open17life launches that carry data. The URL is kept in
            // externalUrl and sent to Criteo even when DeepLinkUtils yields no intent, so
            // goToNextScreen then forwards it to Home.
            if (getIntent() != null &&
                    getIntent().getScheme() != null &&
                    (getIntent().getScheme().equals("http") || getIntent().getScheme().equals("https") || getIntent().getScheme().equals("open17life")) &&
                    getIntent().getData() != null &&
                    getIntent().getDataString() != null) {
                externalUrl = getIntent().getDataString();
                LogUtils.logAndRecordMessage("getIntentFromExternalUrl Data:" + externalUrl);
                externalIntent = DeepLinkUtils.getIntentFromUri(this, getIntent().getData(), true, true);

                AnalyticsTracker.sendCriteoListing(externalUrl);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        // Null for any other scheme or after an exception, which lets goToNextScreen try the push
        // extras.
        return externalIntent;
    }

    private Intent getIntentFromPush() {
        // Extras are checked key by key and the first match decides the target; no match yields
        // null.
        if (getIntent() == null ||
                getIntent().getExtras() == null) {
            return null;
        }

        Bundle bundle = getIntent().getExtras();
        LogUtils.logAndRecordMessage("getIntentFromFCM bundle:" + bundle.toString());

        Integer pushId = null;
        try {
            // A numeric push id is reported as a clicked notification before any routing; a bad
            // value is only logged.
            if (bundle.containsKey("pushid")) {
                pushId = Integer.parseInt(bundle.getString("pushid"));
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        if (pushId != null) {
            (new FcmRegistrar()).clickNotification(pushId);
        }

        Intent pushIntent = null;
        // Pokeball lists return whatever PokeballUtility builds, skipping the is_external flag
        // added below.
        if (bundle.containsKey("PokeballList")) {
            String json = bundle.getString("PokeballList");
            return PokeballUtility.executeActionPacakageList(this, PokeballUtility.getPokeballListByString(json));

        } else if (bundle.containsKey("bid")) {
            pushIntent = new Intent(this, ProductContentNewActivity.class);
            pushIntent.putExtra("bid", bundle.getString("bid"));

        } else if (bundle.containsKey("channel")) {
            int channel = 0;
            int city = 0;
            // A bad channel leaves both ids at 0, since area is parsed only after channel
            // succeeds; e.g. channel abc opens ChannelEnum.fromId(0) with area 0.
            try {
                channel = Integer.parseInt(bundle.getString("channel"));
                if (bundle.containsKey("area")) {
                    city = Integer.parseInt(bundle.getString("area"));
                }
            } catch (NumberFormatException e) {
                LogUtils.logException(e);
            }

            pushIntent = new Intent(this, ChannelActivity.class);
            pushIntent.putExtra("ChannelActivity.Channel", ChannelEnum.fromId(channel));
            pushIntent.putExtra("ChannelActivity.Area", city);

        } else if (bundle.containsKey("eventpromoid") || bundle.containsKey("brandpromoid")) {
            int eventId = 0;
            int eventType = -1;
            // eventpromoid takes precedence over brandpromoid. A missing eventType makes parseInt
            // throw after eventId is set, so the id is kept and the type stays -1.
            try {
                if (bundle.containsKey("eventpromoid")) {
                    eventId = Integer.parseInt(bundle.getString("eventpromoid"));
                } else {
                    eventId = Integer.parseInt(bundle.getString("brandpromoid"));
                }
                eventType = Integer.parseInt(bundle.getString("eventType"));
            } catch (NumberFormatException e) {
                LogUtils.logException(e);
            }
            pushIntent = new Intent(this, EventTabActivity.class);
            Bundle pushBundle = new Bundle();
            pushBundle.putInt("Event_eventId_arg", eventId);
            pushBundle.putInt("Event_event_type", eventType);

            pushIntent.putExtras(pushBundle);

        } else if (bundle.containsKey("groupid")) {
            int groupId = 0;
            try {
                groupId = Integer.parseInt(bundle.getString("groupid"));
            } catch (NumberFormatException e) {
                LogUtils.logException(e);
            } finally {
                // A groupid of 0, or one that fails to parse, leaves no intent, so the launch goes
                // on to Home.
                if (groupId != 0) {
                    pushIntent = new Intent(this, MembershipCardDetailActivity.class);
                    pushIntent.putExtra("groupId", groupId);
                }
            }
        } else if (bundle.containsKey("showTab")) {
            // Only messagecenter, in any letter case, opens a screen; other values return null.
            if ("messagecenter".equals(bundle.getString("showTab").toLowerCase(Locale.getDefault()))) {
                pushIntent = new Intent(this, MessageCenterActivity.class);
                pushIntent.putExtra("MessageCenterActivity.back", HomeActivity.class.getName());
            }
        } else if (bundle.containsKey("serviceType") &&
                bundle.containsKey("servicePara")) {
            String typeStr = bundle.getString("serviceType", "0");
            int type = 0;
            try {
                // An empty type counts as 0, and a non-numeric one is logged and also stays 0.
                type = FlyTextUtils.isNullOrEmpty(typeStr) ? 0 : Integer.parseInt(typeStr);
            } catch (NumberFormatException e) {
                LogUtils.logException(e);
            }
            String para = bundle.getString("servicePara", "");
            pushIntent = new Intent(this, CrmActivity.class);
            pushIntent.putExtra("issueType", type);
            // servicePara becomes serviceNo for general issues or orderGuid for order issues;
            // other types carry only issueType.
            if (type == CRMIssueType.GeneralIssue.getTypeValue()) {
                pushIntent.putExtra("serviceNo", para);
            } else if (type == CRMIssueType.OrderIssue.getTypeValue()) {
                pushIntent.putExtra("orderGuid", para);
            }
        }

        if (pushIntent != null) {
            // Marks every push-built intent as externally launched.
            pushIntent.putExtra("is_external", true);
        }

        return pushIntent;
    }

    //-----Activity lifecycle-----

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LaunchHelper.onLaunch();
        setContentView(R.layout.welcome_activity);
        AnalyticsTracker.trackAppOpen(getApplicationContext());

        clearExpiredAdCache();

        boolean shouldShowAlert = true;
        SharedPreferences prefs = getPreferences();
        // A stored false is rewritten as true, so after onCreate the key reads true whatever it
        // held before.
        if (!prefs.getBoolean("MAP_MODE_ALERT_OPEN", true)) {
            shouldShowAlert = false;
        }

        if (!shouldShowAlert) {
            prefs.edit()
                    .putBoolean("MAP_MODE_ALERT_OPEN", true)
                    .apply();
        }

        // recordReferrer runs after the check is started; the startup steps follow only from the
        // check's callback.
        checkDataVersion();
        recordReferrer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned result means a step was shown, so the splash wait is skipped from then on.
        showSplash = false;
        // After the first-install guide, a non-cancelable dialog asks about screenshot sharing.
        // Off goes to the next screen; on opens OtherInfoActivity, whose return under
        // REQ_SHARE_SETTING then does the same.
        if(requestCode == REQ_RUN_APP_GUIDE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);
            builder.setTitle(getString(R.string.screenshot_dialog_title));
            builder.setMessage(getString(R.string.screenshot_dialog_message));
            builder.setNegativeButton(getString(R.string.screenshot_switch_off), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    goToNextScreen();
                }
            });
            builder.setPositiveButton(getString(R.string.screenshot_switch_on), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startActivityForResult(new Intent(WelcomeActivity.this, OtherInfoActivity.class), REQ_SHARE_SETTING);
                }
            });
            builder.setCancelable(false);
            builder.create().show();
        } else if(requestCode == REQ_FEATURE_GUIDE ||
                requestCode == REQ_MOBILE_AUTH ||
                requestCode == REQ_SHARE_SETTING) {

            // These steps go straight on; any other request code does nothing here.
            goToNextScreen();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any permission result, granted or not, reruns the version check and with it the whole
        // startup flow.
        checkDataVersion();
    }
}
