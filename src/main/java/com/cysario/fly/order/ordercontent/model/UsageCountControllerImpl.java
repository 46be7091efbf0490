/*
 * Remembers the listener given to bindView, and onAttach cancels any outstanding count request
 * before anything else.
 */
package com.cysario.fly.order.ordercontent.model;

import com.cysario.fly.app.network.NetRequestTask;

public class UsageCountControllerImpl implements UsageCountController {

    private NetRequestTask<CountResultDTO> request;
    private UsageCountListener listener;

    /**
     * Acts only on a request that exists and is not already cancelled.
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
    public void bindView(UsageCountListener listener) {
        this.listener = listener;
    }

}
