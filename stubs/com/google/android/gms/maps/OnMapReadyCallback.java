package com.google.android.gms.maps;

/** Stand-in for Google Maps (play-services-maps, which hands a map only through Google Play services): told of the map once it is there. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
