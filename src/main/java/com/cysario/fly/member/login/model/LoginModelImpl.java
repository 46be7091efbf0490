/*
 * Holds a login callback and a pending network request. onAttach cancels the request and drops the
 * callback.
 */
package com.cysario.fly.member.login.model;

import com.cysario.fly.app.network.NetRequestTask;

public class LoginModelImpl implements LoginModel {
    private LoginCallback callback;
    private NetRequestTask<LoginDTO> request;

    private void cancelRequest() {
        // Does nothing when there is no request or it is already cancelled, so repeated calls are
        // harmless.
        if (request != null && !request.isRequestCancelled()) {
            request.cancelRequest();
        }
    }

    @Override
    public void onAttach() {
        cancelRequest();
        // After this the model has no callback until bindView is called again.
        callback = null;
    }

    @Override
    public void bindView(LoginCallback callback) {
        this.callback = callback;
    }
}
