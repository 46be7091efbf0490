package com.google.android.gms.maps;

import android.content.Context;

/** Stand-in for Google Maps (play-services-maps, which hands a map only through Google Play services): the maps need no set-up here, so this answers success (0). */
public final class MapsInitializer {
    public static int initialize(Context context) {
        return 0;
    }
}
