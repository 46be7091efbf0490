package com.google.android.gms.maps.model;

/** Stand-in for Google Maps (play-services-maps, which hands a map only through Google Play services): the box between two corners. */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
