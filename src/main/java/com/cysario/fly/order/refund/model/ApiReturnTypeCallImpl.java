/*
 * Holds a refund-type request together with the callback bound to it. Each attach first cancels
 * any request that is still pending.
 */
package com.cysario.fly.order.refund.model;

import com.cysario.fly.app.network.NetRequestTask;

public class ApiReturnTypeCallImpl implements ApiReturnTypeCall {

    private NetRequestTask<ApiReturnTypeList> request;

    private ApiReturnTypeCallback callback;

    public ApiReturnTypeCallImpl() {
    }

    @Override
    public void onAttach() {
        cancelPending();
    }

    @Override
    public void bindView(ApiReturnTypeCallback callback) {
        // Replaces any earlier callback, so only the most recent binding is kept.
        this.callback = callback;
    }

    /**
     * Does nothing when no request is held or it is already cancelled, so calling it repeatedly is
     * harmless.
     */
    private void cancelPending() {
        if (request != null && !request.isRequestCancelled()) {
            request.cancelRequest();
        }
    }

}
