/*
 * Tracks which beacons the scan reports as entered, and passes each new entry and each exit to the
 * listener set by setListener. startMonitoring registers this object with a_2 for the given UUIDs,
 * and stopMonitoring unregisters it and empties the list. The list is guarded by its own lock, but
 * the listener is called outside that lock, so a listener may call getBeacons without blocking.
 */
package com.cysario.fly.beacon.model;

import android.content.Context;

import com.ZenlaVan.a.a.a.a_2;

import java.util.ArrayList;
import java.util.List;

/**
 * The beacon SDK's scan behind BeaconMonitor: keeps the beacons in range (a beacon is one UUID,
 * major and minor) and reports each region entered or left once.
 */
public class BeaconManager implements BeaconMonitor, a_2.Scan {
    private BeaconListener listener;
    private final List<a_2> beacons = new ArrayList<>();

    @Override
    public void setListener(BeaconListener listener) {
        this.listener = listener;
    }

    @Override
    public void startMonitoring(Context context, List<String> uuids) {
        a_2.start(this, uuids);
    }

    @Override
    public void stopMonitoring() {
        a_2.stop(this);
        synchronized (beacons) {
            beacons.clear();
        }
    }

    /** After this the listener hears nothing more. */
    public void release() {
        listener = null;
    }

    @Override
    public List<a_2> getBeacons() {
        synchronized (beacons) {
            // Returns a copy, so callers can iterate it while scan callbacks change the list.
            return new ArrayList<>(beacons);
        }
    }

    @Override
    public void onEnter(a_2 beacon) {
        synchronized (beacons) {
            // A repeated enter for a beacon already held is dropped, so the listener hears one
            // enter per stay.
            if (indexOf(beacon) >= 0) {
                return;
            }
            beacons.add(beacon);
        }
        if (listener != null) {
            listener.onBeaconEnter(beacon);
        }
    }

    @Override
    public void onExit(a_2 beacon) {
        synchronized (beacons) {
            int index = indexOf(beacon);
            // An exit for a beacon that is not held is ignored and reaches no listener.
            if (index < 0) {
                return;
            }
            beacons.remove(index);
        }
        if (listener != null) {
            listener.onBeaconExit(beacon);
        }
    }

    /**
     * Beacons match on c with case ignored, and on d and e. Returns -1 when none matches. Callers
     * hold the beacons lock.
     */
    private int indexOf(a_2 beacon) {
        for (int i = 0; i < beacons.size(); i++) {
            a_2 b = beacons.get(i);
            if (b.c.equalsIgnoreCase(beacon.c) && b.d == beacon.d && b.e == beacon.e) {
                return i;
            }
        }
        return -1;
    }
}
