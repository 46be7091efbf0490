/*
 * Represents a pokeball action of type "BeaconListener" that carries a list of beacon UUID
 * strings. When executed, it saves those UUIDs as a string set in the default shared preferences
 * and restarts the beacon service, but only when BeaconHelper reports beacons are available. It
 * returns no Intent, so no screen is opened.
 */
package com.cysario.fly.pokeball.model;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.cysario.fly.app.utility.BeaconHelper;

import java.util.HashSet;
import java.util.List;

public class PokeballDTO_BeaconListener extends PokeballDTO {

    public List<String> UUIDS;

    public PokeballDTO_BeaconListener() {
        this.Type = "BeaconListener";
    }

    public List<String> getUUIDS() {
        return UUIDS;
    }

    @Override
    public String toString() {
        String result = "\nType:" + Type;
        result += ", UUIDS:" + UUIDS;
        return result;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Intent execute(Context context) {
        if (BeaconHelper.isAvailable()){
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // The list is copied into a HashSet because putStringSet needs a Set, which also drops
            // duplicate UUIDs; apply writes asynchronously, before the service restart below.
            HashSet<String> uuids = new HashSet<String>(getUUIDS());
            pref.edit().putStringSet("BEACON_LISTENER_UUIDS", uuids).apply();
            BeaconHelper.restartService(context);
        }
        return null;
    }
}
