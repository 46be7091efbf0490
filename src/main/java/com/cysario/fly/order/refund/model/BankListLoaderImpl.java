/*
 * Keeps a bank list request and its bound callback. On attach, any request still pending is
 * cancelled first.
 */
package com.cysario.fly.order.refund.model;

import com.cysario.fly.app.network.NetRequestTask;

import java.util.List;

public class BankListLoaderImpl implements BankListLoader {

    private NetRequestTask<List<BankDTO>> request;

    private BankListLoaderCallback callback;

    public BankListLoaderImpl() {
    }

    @Override
    public void onAttach() {
        cancelPending();
    }

    @Override
    public void bindView(BankListLoaderCallback callback) {
        // Overwrites the previous callback; callers must rebind after creating a new instance.
        this.callback = callback;
    }

    /**
     * Guarded so a missing or already-cancelled request causes no second cancelRequest call.
     */
    private void cancelPending() {
        if (request != null && !request.isRequestCancelled()) {
            request.cancelRequest();
        }
    }

}
