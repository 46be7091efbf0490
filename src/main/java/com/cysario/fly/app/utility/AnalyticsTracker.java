/*
 * Sends analytics events to Firebase Analytics, the Facebook app-events logger and a Criteo event
 * service, all through static methods that share static client fields. init must run before most
 * methods, because it creates the Facebook and Firebase clients that many methods use without a
 * null check; the Criteo client is also created lazily on first use. Generic category/action
 * events go to both Facebook and Firebase, and Criteo methods turn products and deals into its
 * view, listing and transaction events priced in TWD. Checkout methods read purchase details
 * stored earlier in TrackingPurchase. Default shared preferences hold app-open counts and the last
 * stop time, and a static viewed-deal counter is raised by updateTrackedDealCount, sent to the
 * app's web service when a member ticket is held, and cleared when the app stops.
 */
package com.cysario.fly.app.utility;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.cysario.fly.app.Config;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.deal.product.model.ProductListDTO;
import com.cysario.fly.deal.product.productcontent.model.ProductDetailDTO;
import com.cysario.fly.session.MemberManager;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Response;

public class AnalyticsTracker {

    /**
     * Highest deal count seen so far in this process; loaded from preferences by init, only ever
     * raised by updateTrackedDealCount, and zeroed by flushTrackedDealCount.
     */
    private static int trackedDealCount;

    /**
     * Facebook gets the name category_action and Firebase gets the same name prefixed with Event_,
     * both with one string parameter; for example, category "deal" and action "click" give
     * "deal_click" and "Event_deal_click". Any exception, including a null client before init, is
     * logged rather than thrown.
     */
    public static void sendEventWithParam(String category, String action,
            String paramName, String paramValue) {
        try {
            // With no application instance nothing is logged or sent.
            if (FlyApp.getInstance() == null) {
                return;
            }

            LogUtils.logWithCallerLocation("sendEvent category:" + category
                    + ", paramKey:" + paramName
                    + ", paramValue:" + paramValue);

            Map<String, String> params = new HashMap<>();
            params.put(paramName, paramValue);

            String eventName = category + "_" + action;
            Bundle bundle = new Bundle();
            bundle.putString(paramName, paramValue);

            facebookLogger.logEvent(eventName, bundle);
            firebaseAnalytics.logEvent("Event_" + eventName, bundle);

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Same naming scheme as sendEventWithParam, but every map entry becomes a string parameter in
     * one Bundle shared by both loggers; a null map throws inside the try and is only logged.
     */
    public static void sendEventWithMap(String category, String action,
            HashMap<String, String> params) {
        try {
            if (FlyApp.getInstance() == null) {
                return;
            }

            LogUtils.logWithCallerLocation("sendEvent category:" + category
                    + ", action:" + action, ", params:" + params.toString());

            LogUtils.logWithCallerLocation("TU  sendEvent --> " );
            String eventName = category + "_" + action;
            Bundle bundle = new Bundle();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }

            facebookLogger.logEvent(eventName, bundle);
            firebaseAnalytics.logEvent("Event_" + eventName, bundle);

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Builds a parameter map from varargs and forwards it to sendEventWithMap, so event names and
     * error handling match the other generic senders.
     */
    public static void sendEventWithPairs(String category, String action,
            String... params) {
        LogUtils.logWithCallerLocation("TU  sendEvent --> " );
        if (FlyApp.getInstance() == null) {
            return;
        }

        LogUtils.logWithCallerLocation("sendEvent category:" + category
                + ", action:" + action);
        try {
            HashMap<String, String> paramMap = new HashMap<String, String>();


            // A single value is sent as the label, otherwise values are key/value pairs
            if (params.length == 1) {
                paramMap.put("label", params[0]);
            }
            else {
                // Entries at even positions are keys and the next entry is the value: ("from",
                // "home", "pos", "2") gives {from=home, pos=2}. With an odd count above one,
                // params[i + 1] runs past the end; the exception is caught and logged and no event
                // is sent. No arguments gives an empty map.
                for (int i = 0; i < params.length; i += 2) {
                    paramMap.put(params[i], params[i + 1]);
                }
            }
            sendEventWithMap(category, action, paramMap);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Criteo calls go through getCriteoClient, so they work before init and create the client on
     * first use.
     */
    public static void sendCriteoHomeView() {
        try {
            com.criteo.events.HomeViewEvent homeViewEvent = new com.criteo.events.HomeViewEvent();
            getCriteoClient().send(homeViewEvent);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Sends a Criteo AppLaunchEvent that carries the query as its Google referrer; a null query
     * sends the event without it.
     */
    public static void sendCriteoSearch(String query) {
        try {
            com.criteo.events.AppLaunchEvent searchEvent = new com.criteo.events.AppLaunchEvent();
            if (query != null) {
                searchEvent.setGoogleReferrer(query);
            }
            getCriteoClient().send(searchEvent);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Sends at most the first three list entries as a Criteo product list view in TWD, and sends
     * nothing for a null or empty list.
     */
    public static void sendCriteoCart(List<ProductDTO> productDTOs) {
        try {
            if (productDTOs == null || productDTOs.size() == 0) {
                return;
            }

            List<com.criteo.events.product.Product> list = new ArrayList<com.criteo.events.product.Product>();
            int maxSize = 3;
            // Only indexes 0 to 2 are inspected, and entries with a price of zero or less are
            // skipped without pulling in later ones: prices [0, 100, 200, 300] send just the
            // products priced 100 and 200.
            for (int i = 0; i < maxSize; i++) {
                if (i >= productDTOs.size())
                    break;
                ProductDTO productDTO = productDTOs.get(i);

                if (productDTO.getPrice() > 0) {
                    list.add(new com.criteo.events.product.Product(productDTO.getId().toString(),
                                    productDTO.getPrice()));
                }
            }

            // If every inspected entry was skipped, no event is sent.
            if (list.size() > 0) {
                com.criteo.events.ProductListViewEvent cartEvent = new com.criteo.events.ProductListViewEvent(list);
                cartEvent.setCurrency(Currency.getInstance("TWD"));
                getCriteoClient().send(cartEvent);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Unpacks the deal id, price and start and end dates from the detail object into
     * sendCriteoDealView; a null detail or deal info throws inside the try and is only logged.
     */
    public static void sendCriteoProductView(ProductDetailDTO productDetailDTO) {
        try {
            sendCriteoDealView(productDetailDTO.getDealListInfo().getId()
                    .toString(), productDetailDTO.getPrice(), productDetailDTO
                    .getDealListInfo().getGregorianCalendarStartDate(),
                    productDetailDTO.getDealListInfo()
                            .getGregorianCalendarEndDate());
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    public static void sendCriteoDealView(String dealBid, double price,
            GregorianCalendar gStartDate, GregorianCalendar gEndDate) {
        // The price check guards the whole try, so a deal with a price of zero or less sends
        // nothing.
        if(price > 0)
        try {
            com.criteo.events.ProductViewEvent dealViewEvent = new com.criteo.events.ProductViewEvent(dealBid, price);
            dealViewEvent.setCurrency(Currency.getInstance("TWD"));
            // Null dates are left off the event instead of being set.
            if (gStartDate != null) {
                dealViewEvent.setStartDate(gStartDate);
            }
            if (gEndDate != null) {
                dealViewEvent.setEndDate(gEndDate);
            }
            getCriteoClient().send(dealViewEvent);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * First logs a Firebase purchase through logPurchase, which also resets TrackingPurchase, then
     * sends a Criteo transaction confirmation for one unit of the deal order in TWD. Most of the
     * other arguments are accepted but not read here.
     */
    public static void sendPurchaseEvent(String transactionId,
            String orderBid,
            String dealorderBid,
            String orderItemBid,
            double price,
            int quantity,
            String cartItem,
            double totalQuantity,
            double totalAmount,
            int paymentType) {

        logPurchase(orderItemBid, orderBid, quantity, paymentType);
        LogUtils.logDebug("TAG", "\u6bcd\u6a94bid = " +dealorderBid);
        LogUtils.logDebug("TAG", "\u5b50\u6a94bid = " +orderBid);


        try {
            // The Criteo transaction is sent only for a positive price; the Firebase purchase
            // above is logged either way.
            if (price > 0) {


                com.criteo.events.product.BasketProduct purchaseItem =
                        new com.criteo.events.product.BasketProduct(dealorderBid, price, 1);
                com.criteo.events.TransactionConfirmationEvent purchaseEvent =
                        new com.criteo.events.TransactionConfirmationEvent(transactionId, purchaseItem);
                purchaseEvent.setCurrency(Currency.getInstance("TWD"));
                getCriteoClient().send(purchaseEvent);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
    /**
     * Sets the Criteo customer id; init passes an empty string when no member id is stored.
     */
    public static void setUserId(String userId) {
        try {
            LogUtils.logVerbose(userId);
            getCriteoClient().setCustomerId(userId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Derives a count from the id and keeps the larger of it and the stored count, so the counter
     * never goes down here: 23 gives 23 - 23 / 11 = 23 - 2 = 21, and a later 10 gives 10 - 0 = 10,
     * which leaves 21 in place.
     */
    public static void updateTrackedDealCount(int vendorId) {
        int NOT_COUNTED_IF_MOD = 11;
        int trackedCount = vendorId - vendorId / NOT_COUNTED_IF_MOD;

        trackedDealCount = Math.max(trackedDealCount, trackedCount);
    }

    /**
     * Fire-and-forget upload of the current count: the request runs on the io scheduler with the
     * OAuth token, and both success and error are ignored, so a failed upload is not retried.
     */
    private static void sendTrackedDealCount() {
        ServiceRegistry.getInstance().appService
                .trackViewCount(Config.getOauthToken(), "1", Integer.toString(trackedDealCount))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<ProductListDTO>>>() {

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<ProductListDTO>> response) {
                        // do nothing
                    }

                    @Override
                    public void onError(Throwable ex) {
                        // do nothing
                    }
                });
    }

    /**
     * Preference key read by loadTrackedDealCount; a missing key yields 0.
     */
    private static final String PREF_TRACKING_VIEW_DEAL_COUNT = "tracking_view_deal_count";
    public static void loadTrackedDealCount(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        trackedDealCount = preferences.getInt(PREF_TRACKING_VIEW_DEAL_COUNT, 0);
    }

    /**
     * Uploads only when a member ticket is held and the count is positive; the count is zeroed in
     * every case, so a count gathered without a ticket is dropped. The context is not read.
     */
    private static void flushTrackedDealCount(Context context) {
        if (MemberManager.getInstance().hasMemberTicket() && trackedDealCount > 0) {
            sendTrackedDealCount();

            LogUtils.logAndRecordError("trackingViewDealCount_Send " + trackedDealCount);
        }
        trackedDealCount = 0;
    }

    /**
     * These three clients are assigned in init; the Criteo one can also be created earlier by
     * getCriteoClient.
     */
    private static FirebaseAnalytics firebaseAnalytics;
    private static AppEventsLogger facebookLogger;
    private static com.criteo.events.EventService criteoClient;

    /**
     * Logs a Firebase add-to-wishlist event with name, id and integer price; unlike the generic
     * senders there is no try, so calling before init throws.
     */
    public static void addToWishlist(String name, String bid, int price) {
        LogUtils.logAndRecordMessage("TU Add to wishlist : "+name+","+price+","+bid);
        final Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        b.putString(FirebaseAnalytics.Param.ITEM_ID, bid);
        b.putInt(FirebaseAnalytics.Param.PRICE, price);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, b);
    }

    /**
     * Logs a Firebase app_open on every call, then keeps a count of opens inside a three-day
     * window in preferences and logs app_open_three_days when that count reaches exactly 3.
     */
    public static void trackAppOpen(Context context) {

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, null);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final long defaultDate = 0;
        final long defaultStopTime = 0;
        final int defaultOpenCount = 0;
        final String datePref = "date_time";
        final String stopPref = "pref_stop_time";
        final String openCountPref = "open_count";

        long currentTime = preferences.getLong(datePref, defaultDate);
        int count = preferences.getInt(openCountPref, defaultOpenCount);
        long stopTime = preferences.getLong(stopPref, defaultStopTime);
        Date currentDate = new Date();
        Date lastUpdatedDate = new Date(currentTime);
        long halfHours = 30 * 60 * 1000L;
        long deltaStopTime = currentDate.getTime() - stopTime;
        // A resume less than 30 minutes after the stop time saved by onAppStop is not counted; a
        // zero stop time means the app has never stopped, so the check is skipped.
        if (stopTime != 0 && deltaStopTime < halfHours) {
            LogUtils.logAndRecordMessage("TU close time=" + deltaStopTime);
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(lastUpdatedDate);
        calendar.add(Calendar.DATE, 3);
        Date afterThreeDays = calendar.getTime();

        // The window restarts at the current time when no start is stored or more than three days
        // have passed since it. Opens on day 0, day 1 and day 2, each over 30 minutes after a
        // stop, give counts 1, 2 and 3, and the third fires the event; an open on day 4 restarts
        // the window at count 1.
        if (currentTime == 0 || currentDate.after(afterThreeDays)) {
            preferences.edit().putLong(datePref, currentDate.getTime()).apply();
            count = 0;
        }

        count++;
        preferences.edit().putInt(openCountPref, count).apply();


        LogUtils.logAndRecordMessage("TU app_open count=" + Integer.toString(count));
        // Only the open that reaches exactly 3 fires the event; later opens in the same window
        // give 4 and higher and send nothing.
        if (count == 3) {
            firebaseAnalytics.logEvent("app_open_three_days", null);
            LogUtils.logAndRecordMessage("TU app_open_three_days");
        }

    }

    /**
     * Saves the stop time under the same key trackAppOpen reads, then flushes the viewed-deal
     * counter.
     */
    public static void onAppStop(Context context) {
        Date currentDate = new Date();
        final String pref = "pref_stop_time";
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putLong(pref, currentDate.getTime()).apply();

        flushTrackedDealCount(context);
    }

    public static void trackBannerClick(String id) {
        LogUtils.logAndRecordMessage("TU Banner id : "+ id);
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        firebaseAnalytics.logEvent("banner", b);

    }

    public static void trackChannelView(String channelName) {
        LogUtils.logAndRecordMessage("TU Channel : "+ channelName);
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_NAME, channelName);
        firebaseAnalytics.logEvent("channel", b);
    }



    /**
     * Logs a Firebase e_ticket_using event with the ticket count and the current time formatted
     * with the device's default locale and time zone.
     */
    public static void trackTicketCheck(String name, String bid,int quantity) {
        LogUtils.logAndRecordMessage("TU Check Ticket : "+name+","+quantity+","+bid);

        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        b.putString(FirebaseAnalytics.Param.ITEM_ID, bid);
        b.putInt("ticket_count", quantity);
        SimpleDateFormat simpleTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        b.putString("time", simpleTime.format(date));
        firebaseAnalytics.logEvent("e_ticket_using",b);

    }

    /**
     * Bundle key under which the checkout step name is sent with begin_checkout.
     */
    private static final String PARAM_CHECKOUT_STEP = "checkout_step";
    /**
     * Sends the purchase details stored by savePurchaseInfo; because logBeginCheckout resets
     * TrackingPurchase afterwards, a second call without saving again sends whatever the reset
     * leaves.
     */
    public static void trackBeginCheckout() {

        logBeginCheckout(TrackingPurchase.productName
                , TrackingPurchase.productBid
                , TrackingPurchase.quantity
                , TrackingPurchase.price
                , TrackingPurchase.getCurrentStepName());
    }

    public static void noopTrack(int value) {
        // Intentionally does nothing.
    }

    /**
     * Builds a Firebase begin_checkout event with the currency code from TrackingPurchase, then
     * resets TrackingPurchase so later purchase and refund events start from reset values.
     */
    private static void logBeginCheckout(String productName, String productBid, int quantity, double price, String checkoutStep) {
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_NAME, productName);
        b.putString(FirebaseAnalytics.Param.ITEM_ID, productBid);
        b.putInt(FirebaseAnalytics.Param.QUANTITY, quantity);
        b.putDouble(FirebaseAnalytics.Param.VALUE, price);
        b.putString(FirebaseAnalytics.Param.CURRENCY, TrackingPurchase.currencyCode);
        b.putString(PARAM_CHECKOUT_STEP, checkoutStep);

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, b);
        TrackingPurchase.reset();
    }

    /**
     * Same fields as logBeginCheckout without the step, sent as a Firebase purchase event, and it
     * resets TrackingPurchase afterwards.
     */
    private static void logPurchase(String productName, String productBid, int quantity, double price) {
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_NAME, productName);
        b.putString(FirebaseAnalytics.Param.ITEM_ID, productBid);
        b.putInt(FirebaseAnalytics.Param.QUANTITY, quantity);
        b.putDouble(FirebaseAnalytics.Param.VALUE, price);
        b.putString(FirebaseAnalytics.Param.CURRENCY, TrackingPurchase.currencyCode);

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, b);
        TrackingPurchase.reset();
    }

    public static void trackLogin(String method) {
        final Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.METHOD, method);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, b);
    }

    public static void trackSignUp(String method) {
        final Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.METHOD, method);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, b);
    }

    /**
     * Logs a Firebase view_item event with name, id and integer price; the log message text does
     * not change what is sent.
     */
    public static void trackViewItem(String name, String bid, int price) {
        LogUtils.logAndRecordMessage("TU Look at wishlist : "+name+","+price+","+bid);
        final Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        b.putString(FirebaseAnalytics.Param.ITEM_ID, bid);
        b.putInt(FirebaseAnalytics.Param.PRICE, price);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, b);
    }


    public static void trackMainEvent(String bid) {
        LogUtils.logAndRecordMessage("TU Main event id : "+bid);
        final Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_ID, bid);
        firebaseAnalytics.logEvent("main_event", b);
    }

    public static void trackMainProgram(String bid) {
        LogUtils.logAndRecordMessage("TU Main Prog id : "+ bid);
        final Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_ID, bid);
        firebaseAnalytics.logEvent("main_program", b);

    }

    /**
     * Only records the step in TrackingPurchase; nothing is sent to any analytics service here.
     */
    public static void trackPurchaseStep(TrackingPurchase.CheckoutStep checkoutStep) {
        TrackingPurchase.setCurrentStep(checkoutStep);
        LogUtils.logAndRecordMessage("TU faPurchaseStep:" + TrackingPurchase.getCurrentStep());
    }

    /**
     * Reads quantity and price from TrackingPurchase without resetting them; the cast truncates
     * the price, so 199.9 is sent as 199.
     */
    public static void trackRefund() {
        LogUtils.logAndRecordMessage("TU Refund : $" + TrackingPurchase.price+",quantity="+TrackingPurchase.quantity);
        final Bundle redundData = new Bundle();
        redundData.putInt(FirebaseAnalytics.Param.QUANTITY, TrackingPurchase.quantity);
        redundData.putInt(FirebaseAnalytics.Param.PRICE, (int) TrackingPurchase.price);
        firebaseAnalytics.logEvent("refund", redundData);
    }

    /**
     * Stores the details later read by trackBeginCheckout and trackRefund; they stay until a
     * begin_checkout or purchase event resets them.
     */
    public static void savePurchaseInfo(String productName, String productBid, int quantity, double price, TrackingPurchase.CheckoutStep checkoutStep) {
        TrackingPurchase.productBid = productBid;
        TrackingPurchase.productName = productName;
        TrackingPurchase.quantity = quantity;
        TrackingPurchase.price = price;
        TrackingPurchase.setCurrentStep(checkoutStep);
        LogUtils.logAndRecordMessage("TU faSavePurchaseInfo:" + TrackingPurchase.describe());
    }
    /**
     * Overwrites only quantity and price and leaves the name, id and step as they were; the int
     * price is widened to double.
     */
    public static void savePurchaseQuantityAndPrice(int quantity, int price) {
        TrackingPurchase.quantity = quantity;
        TrackingPurchase.price = price;
    }


    /**
     * Creates the Criteo client on first use and reuses it afterwards; it takes country and
     * language from Locale.TAIWAN, that is "TW" and "zh".
     */
    private static com.criteo.events.EventService getCriteoClient() {
        if (criteoClient == null) {
            criteoClient = new com.criteo.events.EventService(FlyApp.getInstance());
            criteoClient.setCountry(Locale.TAIWAN.getCountry());
            criteoClient.setLanguage(Locale.TAIWAN.getLanguage());
        }

        return criteoClient;
    }

    /**
     * Reads the stored member id from the application's default preferences rather than from the
     * given context; the default of -1 maps to an empty string, while for example 42 becomes "42".
     */
    private static void setMemberUserId(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                                                                    FlyApp.getInstance());
        int USER_ID_DEFAULT = -1;
        int userId = preferences.getInt("PREFS_MEMBER_USER_ID", USER_ID_DEFAULT);
        String userIdString = userId != USER_ID_DEFAULT ? userId + "" : "";
        setUserId(userIdString);
    }

    /**
     * Order matters: setMemberUserId already creates the Criteo client through setUserId, so the
     * next getCriteoClient returns that same instance, and the Facebook and Firebase clients exist
     * only after these assignments.
     */
    public static void init(Application application) {
        setMemberUserId(application);

        facebookLogger = AppEventsLogger.newLogger(application);
        criteoClient = getCriteoClient();
        firebaseAnalytics = FirebaseAnalytics.getInstance(application);

        loadTrackedDealCount(application);
    }

    public static void sendAppView(String screenName) {
        sendAppViewWithData(screenName, null);
    }

    /**
     * Both loggers get the event name PV_ followed by the screen name; a non-empty referrer is
     * attached as campaignData, otherwise the event is sent without parameters.
     */
    public static void sendAppViewWithData(String screenName, String referrer) {
        LogUtils.logWithCallerLocation("sendAppView name:" + screenName
                + ", data:" + referrer);

        try {
            if (FlyApp.getInstance() == null) {
                return;
            }


            String eventName = "PV_" + screenName;
            if (!FlyTextUtils.isNullOrEmpty(referrer)) {
                Bundle params = new Bundle();
                params.putString("campaignData", referrer);
                facebookLogger.logEvent(eventName, params);
            }
            else {
                facebookLogger.logEvent(eventName);
            }

            if (!FlyTextUtils.isNullOrEmpty(referrer)) {
                Bundle params = new Bundle();
                params.putString("campaignData", referrer);
                firebaseAnalytics.logEvent(eventName, params);
            }
            else {
                firebaseAnalytics.logEvent(eventName, null);
            }

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }


    /**
     * Sends a Criteo deeplink event that carries the listing type name.
     */
    public static void sendCriteoListing(String typeName) {
        try {
            com.criteo.events.DeeplinkEvent listingEvent = new com.criteo.events.DeeplinkEvent(typeName);
            getCriteoClient().send(listingEvent);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Sends the category_action name to Facebook and the Event_ prefixed name to Firebase, neither
     * with any parameters.
     */
    public static void sendEventNoParams(String category, String action) {

        try {
            if (FlyApp.getInstance() == null) {
                return;
            }
            LogUtils.logWithCallerLocation("sendEvent category:" + category
                    + ", action:" + action);
            String eventName = category + "_" + action;
            facebookLogger.logEvent(eventName);
            firebaseAnalytics.logEvent("Event_" + eventName, null);

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

}
