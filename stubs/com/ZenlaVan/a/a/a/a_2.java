package com.ZenlaVan.a.a.a;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor iBeacon SDK (a device: a Bluetooth LE radio and beacons in the room),
 * which is imported under this shrunk name. An instance is one beacon: c = proximity UUID,
 * d = major, e = minor. No radio scans here: a test hands the region in with {@link #enter} and
 * {@link #leave}, and the beacon is reported to every scan that watches its UUID.
 */
public class a_2 {
    /** Hears the beacons of the watched UUIDs come into range and go out of it. */
    public interface Scan {
        void onEnter(a_2 beacon);

        void onExit(a_2 beacon);
    }

    private static final Map<Scan, List<String>> SCANS = new LinkedHashMap<>();

    public final String c;
    public final int d;
    public final int e;

    public a_2(String uuid, int major, int minor) {
        this.c = uuid;
        this.d = major;
        this.e = minor;
    }

    /** Starts watching these UUIDs (case does not matter). */
    public static synchronized void start(Scan scan, List<String> uuids) {
        List<String> upper = new ArrayList<>();
        for (String u : uuids) {
            upper.add(u.toUpperCase());
        }
        SCANS.put(scan, upper);
    }

    public static synchronized void stop(Scan scan) {
        SCANS.remove(scan);
    }

    /** The device comes into the beacon's region. */
    public static void enter(a_2 beacon) {
        for (Scan scan : watching(beacon)) {
            scan.onEnter(beacon);
        }
    }

    /** The device leaves the beacon's region. */
    public static void leave(a_2 beacon) {
        for (Scan scan : watching(beacon)) {
            scan.onExit(beacon);
        }
    }

    private static synchronized List<Scan> watching(a_2 beacon) {
        List<Scan> found = new ArrayList<>();
        for (Map.Entry<Scan, List<String>> entry : SCANS.entrySet()) {
            if (entry.getValue().contains(beacon.c.toUpperCase())) {
                found.add(entry.getKey());
            }
        }
        return found;
    }
}
