/*
 * Holds a bank list request and the callback bound to it. Attaching cancels any request that has
 * not yet been cancelled.
 */
package com.cysario.fly.order.refund.model;

import com.cysario.fly.app.network.NetRequestTask;

import java.util.List;

public class BankListCallImpl implements BankListCall {

    private NetRequestTask<List<BankDTO>> request;

    private BankListCallback callback;

    public BankListCallImpl() {
    }

    @Override
    public void onAttach() {
        cancelPending();
    }

    @Override
    public void bindView(BankListCallback callback) {
        // Each call overwrites the stored callback; only the last one bound is kept.
        this.callback = callback;
    }

    /**
     * Skips the cancel when no request exists or the request reports it is already cancelled.
     */
    private void cancelPending() {
        if (request != null && !request.isRequestCancelled()) {
            request.cancelRequest();
        }
    }

}
