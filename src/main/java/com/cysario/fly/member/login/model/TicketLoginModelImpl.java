/*
 * Holds a ticket-login callback and a pending request. onAttach cancels the request but, unlike
 * LoginModelImpl, keeps the callback.
 */
package com.cysario.fly.member.login.model;

import com.cysario.fly.app.network.NetRequestTask;

public class TicketLoginModelImpl implements TicketLoginModel {
    private TicketLoginCallback callback;
    private NetRequestTask<LoginDTO> request;

    private void cancelRequest() {
        // Skips cancelling when there is no request or it is already cancelled, so this is safe to
        // call more than once.
        if (request != null && !request.isRequestCancelled()) {
            request.cancelRequest();
        }
    }

    @Override
    public void onAttach() {
        // Only the request is cancelled; the bound callback stays in place.
        cancelRequest();
    }

    @Override
    public void bindView(TicketLoginCallback callback) {
        this.callback = callback;
    }
}
