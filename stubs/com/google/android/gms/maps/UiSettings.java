package com.google.android.gms.maps;

/** Stand-in for Google Maps (play-services-maps, which hands a map only through Google Play services): the map's controls, kept as set (none is drawn). */
public final class UiSettings {
    private boolean myLocationButtonEnabled = true;
    private boolean compassEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
