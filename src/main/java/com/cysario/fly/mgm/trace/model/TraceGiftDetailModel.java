/*
 * Model behind TraceGiftDetailService that holds a network request for one gift detail and the
 * listener bound to receive it; onAttach cancels the held request if one is set and not yet
 * cancelled.
 */
package com.cysario.fly.mgm.trace.model;

import com.cysario.fly.app.network.NetRequestTask;

public class TraceGiftDetailModel implements TraceGiftDetailService {

    private NetRequestTask<TraceGiftDetailDTO> request;

    private TraceGiftDetailListener listener;

    @Override
    public void onAttach() {
        cancelRequest();
    }

    private void cancelRequest() {
        if (request != null && !request.isRequestCancelled()) {
            request.cancelRequest();
        }
    }

    @Override
    public void bindView(TraceGiftDetailListener listener) {
        this.listener = listener;
    }
}
