package com.google.android.gms.maps.model;

/** Stand-in for Google Maps (play-services-maps, which hands a map only through Google Play services): where the camera looks, and at which zoom. */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
