/*
 * Started service that registers the device for push messages through the app's shared
 * GcmSubscriptionManager and then stops itself. onStartCommand calls register with this service as
 * the GcmRegisterListener. The registerSubscription callback then subscribes again with the stored
 * subscription. On first use it instead subscribes to a default, saves it, and sends the current
 * location before stopping. stopService lets the manager end the service directly.
 */
package com.cysario.fly.gcm;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AppLog;
import com.cysario.fly.app.utility.LocationUtility;

public class GcmRegisterService extends Service implements GcmRegisterListener {
    /**
     * Set in onCreate, which runs before any onStartCommand.
     */
    GcmSubscriptionManager subscriber;

    @Override
    public void onCreate() {
        super.onCreate();
        subscriber = FlyApp.getInstance().getGcmSubscriptionManager();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            subscriber.register(this);
        } catch (Exception ex) {
            AppLog.logException(ex);
        }

        // Keeps the default restart behaviour of Service.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is only ever started.
        return null;
    }

    @Override
    public void registerSubscription() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty string means no subscription has been stored yet.
        String subscription = prefs.getString("PREFS_GCM_SUBSCRIPTION", "");

        if (subscription.isEmpty()) {
            // 無訂閱紀錄，將預設訂閱至伺服器
            subscriber.subscribe("88");

            // 紀錄訂閱資訊
            prefs.edit().putString("PREFS_GCM_SUBSCRIPTION", "88").apply();

            // 更新伺服器位置資訊
            LocationUtility.requestLocation(this, LocationUtility.LocationPolicy.Immediate, new LocationUtility.LocationCallback() {
                @Override
                public void onLocationResult(Location location) {

                    // The service stops only once the location result arrives, so it stays alive
                    // while the request is pending.
                    subscriber.updateLocation(location);
                    stopSelf();
                }
            });

        } else { // 有訂閱紀錄，進行訂閱
            // The stored value is subscribed again on every start, and the service stops at once
            // because no location is sent on this path.
            subscriber.subscribe(subscription);
            stopSelf();
        }
    }

    @Override
    public void onError(int errorCode) {

    }

    @Override
    public void onUnsubscribed() {

    }

    @Override
    public void stopService() {
        stopSelf();
    }
}
