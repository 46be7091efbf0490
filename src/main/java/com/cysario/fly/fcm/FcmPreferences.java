/*
 * Reads and writes push-notification settings in the app's default SharedPreferences, reached
 * through FlyApp's singleton context on every call. Writes go through apply(), so the in-memory
 * value changes at once and the disk write happens later. Turning push on or off also marks setup
 * as done.
 */
package com.cysario.fly.fcm;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.LogUtils;

public class FcmPreferences {

    /**
     * Storage keys. Renaming one orphans any value already saved under the old name.
     */
    private static final String PREFS_FCM_SUBSCRIPTION = "PREFS_FCM_SUBSCRIPTION";
    private static final String PREFS_FCM_SWITCH = "PREFS_FCM_SWITCH";
    private static final String PREFS_FCM_REGISTER_ID = "PREFS_FCM_REGISTER_ID";
    private static final String PREFS_FCM_HAS_SETTED = "PREFS_FCM_HAS_SETTED";

    /**
     * Fallback when no subscription is stored: the Delivery channel id as a decimal string.
     */
    public static final String defaultSubscription = "" + ChannelEnum.Delivery.getId();

    public static String getSubscription() {
        return getPreferences().getString(PREFS_FCM_SUBSCRIPTION, defaultSubscription);
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(FlyApp.getInstance());
    }

    public static String getRegistrationId() {
        // An empty string means no token has been stored yet, and FcmRegistrar.isRegistered relies
        // on that.
        String registrationId = getPreferences().getString(PREFS_FCM_REGISTER_ID, "");
        LogUtils.logIf(true, "FcmPreferenceUtil getRegistrationId " + registrationId);
        return registrationId;
    }

    public static boolean hasBeenSet() {
        return getPreferences().getBoolean(PREFS_FCM_HAS_SETTED, false);
    }

    public static boolean isFcmEnabled() {
        // Defaults to true, so push counts as enabled until the user turns it off.
        boolean isUserWantToUseFcm = getPreferences().getBoolean(PREFS_FCM_SWITCH, true);
        LogUtils.logIf(true, "FcmPreferenceUtil isUserWantToUseFcm " + isUserWantToUseFcm);
        return isUserWantToUseFcm;
    }

    public static void markSetupDone() {
        getPreferences().edit().putBoolean(PREFS_FCM_HAS_SETTED, true).apply();
    }

    public static void setSubscription(String subscriptions) {
        // String.valueOf on a null String yields the text "null", and that text is then stored as
        // the subscription.
        getPreferences().edit().putString(PREFS_FCM_SUBSCRIPTION, String.valueOf(subscriptions)).apply();
    }

    public static void storeRegistrationId(String token) {
        LogUtils.logIf(true, "FcmPreferenceUtil storeRegistrationId " + token);
        getPreferences().edit().putString(PREFS_FCM_REGISTER_ID, token).apply();
    }

    public static void setFcmEnabled(boolean isOpen) {
        LogUtils.logIf(true, "FcmPreferenceUtil userWantsOpenFcm " + isOpen);
        getPreferences().edit().putBoolean(PREFS_FCM_SWITCH, isOpen).apply();
        markSetupDone();
    }
}
