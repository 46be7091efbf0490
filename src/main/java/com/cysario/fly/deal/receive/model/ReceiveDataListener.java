/*
 * Receives a card group's loaded data, or the failure message to show.
 */
package com.cysario.fly.deal.receive.model;

public interface ReceiveDataListener {
    void onReceiveLoaded(ReceiveDTO data);

    void onLoadFailed(String message);
}
