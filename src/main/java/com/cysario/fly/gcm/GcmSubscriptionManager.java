package com.cysario.fly.gcm;

import android.location.Location;
import android.preference.PreferenceManager;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.fcm.FcmPreferences;
import com.cysario.fly.fcm.FcmRegistrar;

/**
 * The older push registration's channel subscription, now carried by the device's push token
 * (FcmPreferences): subscribing sends the channel with the token (SetNoticeTokenByCategoryId).
 */
public class GcmSubscriptionManager {
    /** No push token is stored yet, so nothing can be subscribed. */
    public static final int ERROR_NOT_REGISTERED = 1;

    private final FcmRegistrar registrar = new FcmRegistrar();

    public void register(GcmRegisterListener listener) {
        if (registrar.isRegistered()) {
            listener.registerSubscription();
        } else {
            listener.onError(ERROR_NOT_REGISTERED);
            listener.stopService();
        }
    }

    public void subscribe(String channel) {
        FcmPreferences.setSubscription(channel);
        registrar.updateToken(channel, FcmPreferences.isFcmEnabled());
    }

    /** Keeps where the device was when it subscribed (latitude,longitude). */
    public void updateLocation(Location location) {
        if (location == null) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(FlyApp.getInstance()).edit()
                .putString("PREFS_GCM_LOCATION", location.getLatitude() + "," + location.getLongitude()).apply();
    }
}
