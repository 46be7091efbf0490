package com.cysario.fly.deal.rfcard;

import com.cysario.fly.deal.rfcard.model.RFCardGroupDTO.StoreForMapInfo;
import com.google.android.gms.maps.model.Marker;

/** A store of the card store map with the marker that shows it. */
public class StoreMarker {
    private final StoreForMapInfo store;
    private final Marker marker;

    public StoreMarker(RFCardsMapFragment fragment, StoreForMapInfo store, Marker marker) {
        this.store = store;
        this.marker = marker;
    }

    public StoreForMapInfo getStore() {
        return store;
    }

    public Marker getMarker() {
        return marker;
    }
}
