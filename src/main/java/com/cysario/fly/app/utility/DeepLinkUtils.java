/*
 * Turns app-domain links into Intents for the app's screens and records tracking values found in
 * those links. getIntentFromUri is the entry point. It rejects foreign hosts and media files,
 * stores extId and rsrc from the query, then tests the lowercased path against a fixed sequence of
 * prefix predicates. The first branch that finds its required parameter returns an Intent; a
 * branch missing its parameter falls through to later ones. Helpers such as getBidFromUri and
 * getFirstQueryParameter read values from the same Uri, and recordRsrc feeds reportCpa, which
 * sends tracking asynchronously and saves the server's answer in AppPrefs.
 */
package com.cysario.fly.app.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import androidx.preference.PreferenceManager;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.WebViewActivity;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.deal.channel.ChannelActivity;
import com.cysario.fly.deal.product.productcontent.ProductContentNewActivity;
import com.cysario.fly.event.EventTabActivity;
import com.cysario.fly.home.HomeActivity;
import com.cysario.fly.member.login.LoginActivity;
import com.cysario.fly.membershipcard.detail.MembershipCardDetailActivity;
import com.cysario.fly.mgm.MemUrlGetGiftIntentService;
import com.cysario.fly.mgm.MgmMainActivity;
import com.cysario.fly.order.ordercontent.OrderContentActivity;
import com.cysario.fly.session.MemberManager;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class DeepLinkUtils {

    /**
     * Group id taken from a membership-card link; the referee id passed to the constructor is not
     * stored.
     */
    public static class MembershipGroup {
        public Integer groupId;

        MembershipGroup(Integer groupid, String refereeid) {
            this.groupId = groupid;
        }
    }

    /**
     * Event id and type parsed from an event link; getEventParamsFromUri requires both.
     */
    public static class EventParams {
        public Integer eventId;
        public Integer eventType;
        EventParams(Integer id, Integer type) {
            this.eventId = id;
            this.eventType = type;
        }
    }

    /**
     * Sends the CPA key, rsrc and source URL on an IO thread and handles the reply on the main
     * thread. When the HTTP call succeeds and the body reports OK with valid data, that data
     * replaces the stored app CPA value. Failures are dropped silently, and the subscription is
     * not kept, so it cannot be cancelled.
     */
    private static void reportCpa(String cpaKey, String rsrc, String url) {
        ServiceRegistry.getInstance().welcomeService.sendCpaTracking(cpaKey, rsrc, url)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<String>>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<String>> response) {
                        if (response.isSuccessful()) {
                            WebApiCmdResponse<String> body = response.body();
                            if (body != null && body.isResponseOK() && body.isDataValid()) {
                                new AppPrefs(FlyApp.getInstance()).saveAppCpa(body.getData());
                            }
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    public static String getBidFromUri(Uri uri) {
        LogUtils.logIf(true, "getBidFromUri 01");
        if (uri == null) {
            return null;
        }
        LogUtils.logIf(true, "getBidFromUri 02");
        try {
            if (isOurHost(uri)) {
                LogUtils.logIf(true, "getBidFromUri 03");
                String bid = uri.getQueryParameter("bid");
                if ((bid != null) && FlyTextUtils.isUuid(bid)) {
                    LogUtils.logIf(true, "getBidFromUri 04 bid:" + bid);
                    return bid;
                }
                LogUtils.logIf(true, "getBidFromUri 05");
                // find through path segments
                List<String> pathSegments = uri.getPathSegments();
                // The first segment that is a UUID wins, so a path with two UUIDs yields the
                // earlier one.
                for (String segment : pathSegments) {
                    if (FlyTextUtils.isUuid(segment)) {
                        LogUtils.logIf(true, "getBidFromUri 07 find str:" + segment);
                        return segment;
                    }
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        LogUtils.logIf(true, "getBidFromUri 08 can't find bid");
        return null;
    }

    /**
     * Returns the cpaKey query parameter only when the host is the app's and the value is a UUID;
     * unlike getBidFromUri it does not look at path segments. Every other case, including
     * exceptions, returns null.
     */
    public static String getCpaKeyFromUri(Uri uri) {
    try {
        LogUtils.logIf(true, "getBidFromUri 01");
        if (uri == null) {
            return null;
        }
        LogUtils.logIf(true, "getBidFromUri 02");
        try {
            if (isOurHost(uri)) {
                LogUtils.logIf(true, "getBidFromUri 03");
                String cpaKey = uri.getQueryParameter("cpaKey");
                if ((cpaKey != null) && FlyTextUtils.isUuid(cpaKey)) {
                    LogUtils.logIf(true, "getBidFromUri 04 bid:" + cpaKey);
                    return cpaKey;
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        LogUtils.logIf(true, "getBidFromUri 05 can't find bid");
    } catch (Exception ex) {
        LogUtils.logException(ex);
    }
    return null;
    }

    /**
     * Needs both an eventid/eventId and a type parameter, each parsed as a decimal int;
     * ?eventId=12&type=3 yields EventParams(12, 3). A non-numeric value makes parseInt throw,
     * which is logged and turns into null. The host is not checked here.
     */
    public static EventParams getEventParamsFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            String eventId = getFirstQueryParameter(uri, "eventid", "eventId");
            String eventType = uri.getQueryParameter("type");
            if (!FlyTextUtils.isNullOrEmpty(eventId) && !FlyTextUtils.isNullOrEmpty(eventType)) {
                Integer id = Integer.parseInt(eventId);
                Integer type = Integer.parseInt(eventType);
                return new EventParams(id, type);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        return null;
    }

    /**
     * uri must be non-null, and the two Boolean flags are unboxed, so passing null for either
     * throws. The flags only add extras to whatever Intent is returned; null means no app screen
     * handles the link.
     */
    public static Intent getIntentFromUri(Context context, Uri uri, Boolean isExternal, Boolean isExternalUrl) {
        String uriText = uri.toString();
        LogUtils.logIf(true, "getIntentFromUri uri= " + uriText);
        LogUtils.logIf(true, "getIntentFromUri path=" + uri.getPath());

        if (!isOurHost(uri)) {
            LogUtils.logIf(true, "getIntentFromUri, not our host.");
            return null;
        }

        if (isMediaUrl(uriText)) {
            LogUtils.logIf(true, "getIntentFromUri, is media url.");
            return null;
        }

        // Lowercasing here is why every path predicate below compares against lowercase prefixes.
        String pathToCheck = uri.getPath().toLowerCase(Locale.getDefault());
        if (pathToCheck == null) {
            LogUtils.logIf(true, "getIntentFromUri pathToCheck=null, not a valid uri.");
            return null;
        } else {
            LogUtils.logIf(true, "getIntentFromUri pathToCheck=" + pathToCheck);
        }
        
        // Tracking values are stored before routing, so they are kept even when no screen matches
        // and null is returned.
        recordExtId(context, uri);
        LogUtils.logIf(true, "getIntentFromUri, record ext id finish.");
        recordRsrc(context, uri);
        LogUtils.logIf(true, "getIntentFromUri, record rsrc finish.");

        // Built once and filled in by whichever branch matches, so the external extras set next
        // ride along on every returned Intent.
        Intent intent = new Intent();
        if (isExternal) {
            intent.putExtra("is_external", true);
            LogUtils.logIf(true, "getIntentFromUri, set external true.");
        }
        if (isExternalUrl) {
            intent.putExtra("external_url", uriText);
            LogUtils.logIf(true, "getIntentFromUri, set external url.");
        }

        // get gift path
        if (isGiftGetPath(pathToCheck)) {
            // Branches are tried in this order and the first that finds its parameter returns. For
            // a gift link, the access code is saved and the gift service is started. The user is
            // then sent to the MGM screen at page index 1 when a member ticket exists, or to login
            // otherwise. Without an access code the path falls through to the later checks.
            String accessCode = getFirstQueryParameter(uri, "accessCode", "accesscode");
            if (accessCode != null) {
                new AppPrefs(context).setMgmAccessCode(accessCode);
                Intent intentService = new Intent(context, MemUrlGetGiftIntentService.class);
                context.startService(intentService);

                if (MemberManager.getInstance().hasMemberTicket()) {
                    intent.setClass(context, MgmMainActivity.class);
                    intent.putExtra("MgmMainActivity_backPage", HomeActivity.class.getName());
                    intent.putExtra("MgmMainActivity_initPageIndex", 1);
                    AnalyticsTracker.sendEventNoParams("透過送禮連結", "開啟App");
                    LogUtils.logIf(true, "getIntentFromUri, return, isMgmReceiveGiftPath. to mgm.");
                } else {
                    intent.setClass(context, LoginActivity.class);
                    intent.putExtra("LoginActivity_backPage", HomeActivity.class.getName());
                    AnalyticsTracker.sendEventNoParams("透過送禮連結", "開啟App(未登入)");
                    LogUtils.logIf(true, "getIntentFromUri, return, isMgmReceiveGiftPath. to login.");
                }
                return intent;
            }
            LogUtils.logIf(true, "getIntentFromUri, isMgmReceiveGiftPath. no accessCode.");

        }

        // RF Card path
        if (isMembershipCardPath(pathToCheck)) {
            // Without a parsable group id the link is not treated as a card link and later checks
            // still run.
            MembershipGroup membershipGroup = getMembershipGroupFromUri(uri);
            if (membershipGroup != null) {
                intent.setClass(context, MembershipCardDetailActivity.class);
                intent.putExtra("groupId", membershipGroup.groupId);
                LogUtils.logIf(true, "getIntentFromUri, return, isRFCardPath.");
                return intent;
            }
            LogUtils.logIf(true, "getIntentFromUri, isRFCardPath. no group id.");
        }

        // deal path
        if (isDealPath(pathToCheck)) {
            // Deal and piinlife links both open the product screen for a bid, but a deal link
            // without a bid falls through while a piinlife link does not.
            String bid = getBidFromUri(uri);
            if (bid != null) {
                intent.setClass(context, ProductContentNewActivity.class);
                intent.putExtra("bid", bid);
                LogUtils.logIf(true, "getIntentFromUri, return, isDealPath.");
                return intent;
            }
            LogUtils.logIf(true, "getIntentFromUri, isDealPath. no bid.");
        }

        // channel path
        if (isChannelPath(pathToCheck)) {
            // The channel is resolved from the full URL text, not just the path.
            ChannelEnum channel = ChannelEnum.fromUrl(uriText);
            if (channel != null) {
                intent.setClass(context, ChannelActivity.class);
                intent.putExtra("ChannelActivity.Channel", channel);
                LogUtils.logIf(true, "getIntentFromUri, return, isChannelPath.");
                return intent;
            }
            LogUtils.logIf(true, "getIntentFromUri, isChannelPath. no channel.");
        }


        // event path
        if (isEventPath(pathToCheck)) {
            // The id and type go into a Bundle as ints; getEventParamsFromUri already rejected
            // missing values, so the unboxing here does not see null.
            EventParams eventParams = getEventParamsFromUri(uri);
            if (eventParams != null) {
                intent.setClass(context, EventTabActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("Event_eventId_arg", eventParams.eventId);
                bundle.putInt("Event_event_type", eventParams.eventType);
                intent.putExtras(bundle);
                LogUtils.logIf(true, "getIntentFromUri, return, isEventPath.");
                return intent;
            }
            LogUtils.logIf(true, "getIntentFromUri, isEventPath. no event data.");
        }

        // event list
        if (isEventListPath(pathToCheck)) {
            // Exhibition-list links need no parameter and always open in the in-app web view with
            // the original URL text.
            intent.setClass(context, WebViewActivity.class);
            intent.putExtra("url", uriText);
            LogUtils.logIf(true, "getIntentFromUri, return, isEventListPath.");
            return intent;
        }

        // piinlife path
        if (isPiinlifePath(pathToCheck)) {
            // This branch always returns: with no bid it opens the Piin channel instead.
            String bid = getBidFromUri(uri);
            if (bid != null) {
                intent.setClass(context, ProductContentNewActivity.class);
                intent.putExtra("bid", bid);
                LogUtils.logIf(true, "getIntentFromUri, return, isPiinlifeUriLowerCasePath, open content. bid=" + bid);
            } else {
                intent.setClass(context, ChannelActivity.class);
                intent.putExtra("ChannelActivity.Channel", ChannelEnum.Piin);
                LogUtils.logIf(true, "getIntentFromUri, return, isPiinlifeUriLowerCasePath, open channel.");
            }
            return intent;
        }

        // order path
        if (isOrderPath(pathToCheck)) {
            // Three spellings of the order guid key are tried in order; an empty value counts as
            // missing.
            String oid = getFirstQueryParameter(uri, "orderguid", "orderGuid", "OrderGuid");
            if (!FlyTextUtils.isNullOrEmpty(oid)) {
                intent.setClass(context, OrderContentActivity.class);
                intent.putExtra("orders_guid", oid);
                LogUtils.logIf(true, "getIntentFromUri, return, isOrderPath.");
                return intent;
            }
            LogUtils.logIf(true, "getIntentFromUri, isOrderPath, no guid.");
        }

        // Reached only when no branch returned, so the external CPA key is saved only for external
        // links that open no screen.
        if (isExternal) {
            String cpaKey = getCpaKeyFromUri(uri);
            if (!FlyTextUtils.isNullOrEmpty(cpaKey)) {
                new AppPrefs(context).saveExternalCpa(cpaKey);
            }
        }

        LogUtils.logIf(true, "getIntentFromUri, no action, end.");

        return null;
    }

    /**
     * Same as getIntentFromUrlWithFlags with both external flags false.
     */
    public static Intent getIntentFromUrl(Context context, String url) {
        return getIntentFromUrlWithFlags(context, url, false, false);
    }

    /**
     * Null or empty text returns null before parsing, so getIntentFromUri never receives a null
     * Uri from here.
     */
    public static Intent getIntentFromUrlWithFlags(Context context, String url, Boolean isExternal, Boolean isExternalUrl) {
        if (FlyTextUtils.isNullOrEmpty(url)) {
            return null;
        }
        return getIntentFromUri(context, Uri.parse(url), isExternal, isExternalUrl);
    }

    /**
     * Derives the MIME type from the URL's file extension, lowercased before lookup, so photo.PNG
     * gives image/png. URLs with no known extension give null.
     */
    public static String getMimeTypeFromUrl(String url) {
        String type = null;
        if (!FlyTextUtils.isNullOrEmpty(url)) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if (extension != null) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.getDefault()));
            }
        }
        return type;
    }

    /**
     * Needs an app host and a groupId/groupid parameter that parses as an int, e.g. ?groupid=7
     * gives group 7. The referee id is read but not kept. Parse failures are logged and return
     * null.
     */
    public static MembershipGroup getMembershipGroupFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            String groupId = null;
            if (isOurHost(uri)) {
                groupId = getFirstQueryParameter(uri, "groupId", "groupid");
                String refereeId = getFirstQueryParameter(uri, "refereeId", "refereeid");
                if (!FlyTextUtils.isNullOrEmpty(groupId)) {
                    Integer id = Integer.parseInt(groupId);
                    return new MembershipGroup(id, refereeId);
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        return null;
    }

    /**
     * Returns the value of the first listed key present in the query, in argument order. A key
     * present with an empty value returns the empty string and stops the search; no keys or no
     * matches give null.
     */
    public static String getFirstQueryParameter(Uri uri, String... keys) {
        String para = null;
        for (String key : keys) {
            String tmp = uri.getQueryParameter(key);
            if (tmp != null) {
                para = tmp;
                break;
            }
        }
        return para;
    }

    /**
     * Path predicates expect the lowercased path from getIntentFromUri and throw on null.
     */
    public static boolean isChannelPath(String pathToCheck) throws NullPointerException {
        return pathToCheck.startsWith("/channel");
    }

    public static boolean isDealPath(String pathToCheck) throws NullPointerException {
        return pathToCheck.startsWith("/deal");
    }

    public static boolean isEventListPath(String pathToCheck) throws NullPointerException {
        return pathToCheck.startsWith("/event/exhibitionlist");
    }

    public static boolean isEventPath(String pathToCheck) throws NullPointerException {
        return (pathToCheck.startsWith("/event/brandevent") ||
                pathToCheck.startsWith("/event/brandmobile"));
    }

    /**
     * True for URLs whose extension maps to an image, audio or video MIME type, so links to such
     * files are not routed to screens.
     */
    public static boolean isMediaUrl(String url) {
        String mimeType = getMimeTypeFromUrl(url);
        if (!FlyTextUtils.isNullOrEmpty(mimeType) && (mimeType.startsWith("image/") || mimeType.startsWith("audio/") || mimeType.startsWith("video/"))) {
            return true;
        }
        return false;
    }

    /**
     * Requires user/giftget somewhere after the first character. /user/giftget (index 1) matches,
     * while null or a path beginning exactly with user/giftget does not.
     */
    public static boolean isGiftGetPath(String pathToCheck) {
        if (pathToCheck != null && pathToCheck.indexOf("user/giftget") > 0) {
            return true;
        }
        return false;
    }

    public static boolean isOrderPath(String pathToCheck) throws NullPointerException {
        return pathToCheck.startsWith("/orderdetail");
    }

    public static boolean isOurHost(Uri uri) {
        if ((uri != null) && (uri.getHost() != null)
                && uri.getHost().toLowerCase(Locale.ROOT).endsWith(".deals.example")) {
            return true;
        }
        return false;
    }

    /**
     * Parses the text with Uri.parse; null, empty text or a parse exception gives false.
     */
    public static boolean isOurHostUrl(String url) {
        try {
            if (!FlyTextUtils.isNullOrEmpty(url)) {
                return isOurHost(Uri.parse(url));
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        return false;
    }

    public static boolean isPiinlifePath(String pathToCheck) throws NullPointerException {
        return pathToCheck.startsWith("/piinlife");
    }

    public static boolean isMembershipCardPath(String pathToCheck) throws NullPointerException {
        return pathToCheck.startsWith("/app/membershipcard");
    }

    /**
     * Saves the extId/extid value and the current time in default shared preferences. apply writes
     * asynchronously, and each new extId overwrites the previous pair.
     */
    public static void recordExtId(Context context, Uri uri) {
        try {
            if (isOurHost(uri)) {
                String extId = getFirstQueryParameter(uri, "extId", "extid");
                if (extId != null) {
                    PreferenceManager.getDefaultSharedPreferences(context)
                            .edit()
                            .putString("PREFS_EXTID", extId)
                            .putLong("PREFS_LAST_EXTID_TIME", Calendar.getInstance().getTimeInMillis())
                            .apply();
                    LogUtils.logIf(true, "recordExtId, id=" + extId);
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Reports only when the rsrc differs from the stored one, so opening the same tagged link
     * twice saves and reports once. The new value and current time are saved before the report is
     * sent.
     */
    public static void recordRsrc(Context context, Uri uri) {
        try {
            if (isOurHost(uri)) {
                String rsrc = getFirstQueryParameter(uri, "rsrc");
                LogUtils.logObject("CPA rsrc = " + rsrc);
                if (rsrc != null) {
                    AppPrefs appPrefs = new AppPrefs(context);
                    if (!rsrc.equals(appPrefs.getRsrc())) {
                        appPrefs.saveRsrc(rsrc, System.currentTimeMillis());
                        reportCpa(appPrefs.getAppCpaKey(), rsrc, uri.toString());
                    }
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Works like recordRsrc but treats the whole URL as the rsrc and reports with an empty source
     * URL; the host is not checked.
     */
    public static void recordRsrcFromUrl(Context context, String url) {
        try {
            if (!FlyTextUtils.isNullOrEmpty(url)) {
                LogUtils.logObject("CPA rsrc = " + url);
                if (url != null) {
                    AppPrefs appPrefs = new AppPrefs(context);
                    if (!url.equals(appPrefs.getRsrc())) {
                        appPrefs.saveRsrc(url, System.currentTimeMillis());
                        LogUtils.logObject("cpakey = " + appPrefs.getAppCpaKey());
                        reportCpa(appPrefs.getAppCpaKey(), url, "");
                    }
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }


}
