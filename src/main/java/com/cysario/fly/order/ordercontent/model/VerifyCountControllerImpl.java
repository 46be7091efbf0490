/*
 * Holds the listener set through bindView and a count request that onAttach cancels if still live.
 */
package com.cysario.fly.order.ordercontent.model;

import com.cysario.fly.app.network.NetRequestTask;

public class VerifyCountControllerImpl implements VerifyCountController {

    private NetRequestTask<CountResultDTO> request;
    private VerifyCountListener listener;

    /**
     * The checks let this run safely with no request or an already cancelled one.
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
    public void bindView(VerifyCountListener listener) {
        this.listener = listener;
    }

}
