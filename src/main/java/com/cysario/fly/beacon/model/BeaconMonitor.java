package com.cysario.fly.beacon.model;

import android.content.Context;

import com.ZenlaVan.a.a.a.a_2;

import java.util.List;

/**
 * Watches beacon regions of a set of proximity UUIDs and tells its listener when the device
 * enters or leaves one.
 */
public interface BeaconMonitor {
    interface BeaconListener {
        void onBeaconEnter(a_2 beacon);

        void onBeaconExit(a_2 beacon);
    }

    void setListener(BeaconListener listener);

    void startMonitoring(Context context, List<String> uuids);

    void stopMonitoring();

    /** The beacons whose region the device is in now. */
    List<a_2> getBeacons();
}
