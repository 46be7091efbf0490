package com.cysario.fly.app.utility;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.beacon.BeaconService;

import java.util.Collections;
import java.util.Set;

/**
 * Beacon listening: whether the device can and may listen (Bluetooth LE, switched on), and
 * (re)starting BeaconService with the UUIDs that a BeaconListener pokeball stored.
 */
public class BeaconHelper {

    /** The device has Bluetooth LE. */
    public static boolean isAvailable() {
        return FlyApp.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /** Bluetooth LE is there and switched on. */
    public static boolean isBeaconEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return isAvailable() && adapter != null && adapter.isEnabled();
    }

    /**
     * Stops BeaconService and starts it again with the stored UUIDs ("BEACON_LISTENER_UUIDS") as
     * its EXTRA_UUIDS; with none stored it stays stopped.
     */
    public static void restartService(Context context) {
        Set<String> uuids = PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet("BEACON_LISTENER_UUIDS", Collections.<String>emptySet());
        Intent intent = new Intent(context, BeaconService.class);
        context.stopService(intent);
        if (!uuids.isEmpty()) {
            intent.putExtra(BeaconService.EXTRA_UUIDS, uuids.toArray(new String[0]));
            context.startService(intent);
        }
    }
}
