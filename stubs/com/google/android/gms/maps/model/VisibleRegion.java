package com.google.android.gms.maps.model;

/** Stand-in for Google Maps (play-services-maps, which hands a map only through Google Play services): the part of the map the view shows. */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
