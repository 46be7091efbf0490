/*
 * Presenter for the sendable-gift list. It keeps a network task and a view callback, and cancels a
 * running task on attach.
 */
package com.cysario.fly.mgm.model;

import com.cysario.fly.app.network.NetRequestTask;

public class SendableGiftListRequester implements SendableGiftListLoader {
    private NetRequestTask<SendableGiftListDTO> request;
    private SendableGiftListCallback callback;
    
    private void cancelPendingRequest() {
        if (request != null && request.isRequestCancelled() == false)
            request.cancelRequest();
    }
    
    @Override
    public void onAttach() {
        cancelPendingRequest();
    }

    @Override
    public void bindView(SendableGiftListCallback callback) {
        // Replaces the callback without cancelling a running task.
        this.callback = callback;
    }

}
