/*
 * Card data presenter that keeps the bound callback and a network request task, and cancels that
 * task on attach.
 */
package com.cysario.fly.mgm.card.model;

import com.cysario.fly.app.network.NetCodeDataMessageResponse;
import com.cysario.fly.app.network.NetRequestTask;

public class CardDataRequestImpl implements CardDataRequest {
    private Callback callback;
    private NetRequestTask<NetCodeDataMessageResponse> request;

    /**
     * Cancels only a task that exists and is not already cancelled, so repeat calls do nothing.
     */
    private void cancelRequest() {
        if (request != null && !request.isRequestCancelled()) {
            request.cancelRequest();
        }
    }

    @Override
    public void onAttach() {
        cancelRequest();
    }

    @Override
    public void bindView(Callback callback) {
        this.callback = callback;
    }
}
