/*
 * Holds a return reason request and its bound callback. Attaching cancels any request that is
 * still pending.
 */
package com.cysario.fly.order.refund.model;

import com.cysario.fly.app.network.NetRequestTask;

import java.util.List;

public class ReturnReasonCallImpl implements ReturnReasonCall {

    private NetRequestTask<List<ReturnReasonDTO>> request;

    private ReturnReasonCallback callback;

    public ReturnReasonCallImpl() {
    }

    @Override
    public void onAttach() {
        cancelPending();
    }

    @Override
    public void bindView(ReturnReasonCallback callback) {
        // Stores only the latest callback; an earlier one is dropped.
        this.callback = callback;
    }

    /**
     * Calls cancelRequest only for a request that exists and is not already cancelled, so repeated
     * attaches do not cancel twice.
     */
    private void cancelPending() {
        if (request != null && !request.isRequestCancelled()) {
            request.cancelRequest();
        }
    }

}
