package com.google.android.gms.maps.model;

/** Stand-in for Google Maps (play-services-maps, which hands a map only through Google Play services): a marker's icon, kept as the drawable resource it names (nothing is drawn). */
public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
