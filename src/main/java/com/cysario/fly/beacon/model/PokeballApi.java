package com.cysario.fly.beacon.model;

import com.cysario.fly.callback.RequestCallback;

/**
 * Asks the server which event (an action list of pokeballs) belongs to a beacon.
 */
public interface PokeballApi {
    interface PokeballCallback extends RequestCallback<BeaconEventDTO, Void> {
    }

    void fetchBeaconEvent(String uuid, int major, int minor, PokeballCallback callback);

    /** Drops the requests still under way; their callbacks are not called. */
    void cancel();
}
