/*
 * Model behind TraceGiftListService that holds a network request for the sent-gift list and the
 * bound listener; onAttach cancels the held request if one is set and not yet cancelled.
 */
package com.cysario.fly.mgm.trace.model;

import com.cysario.fly.app.network.NetRequestTask;

import java.util.List;

public class TraceGiftListModel implements TraceGiftListService {

    private NetRequestTask<List<TraceGiftDTO>> request;

    private TraceGiftListListener listener;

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
    public void bindView(TraceGiftListListener listener) {
        this.listener = listener;
    }
}
