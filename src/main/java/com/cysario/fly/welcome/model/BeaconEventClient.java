package com.cysario.fly.welcome.model;

/** Joins the member's device to a beacon event at a position. */
public interface BeaconEventClient {
    void setListener(BeaconEventListener listener);

    void joinEvent(String eventName, double longitude, double latitude);
}
