/*
 * Holds the view callback given to bindView and, on onAttach, cancels any request still running.
 */
package com.cysario.fly.member.registration.model;

import com.cysario.fly.app.network.NetRequestTask;
import com.cysario.fly.member.login.model.LoginDTO;

public class RegistrationPresenterImpl implements RegistrationPresenter {

    private NetRequestTask<LoginDTO> request;

    private LoginCallback callback;

    private void cancelRequest() {

        // Does nothing when no request exists or it is already cancelled.
        if (request == null || request.isRequestCancelled()) {
            return;
        }

        request.cancelRequest();
    }

    @Override
    public void onAttach() {

        cancelRequest();
    }

    @Override
    public void bindView(LoginCallback callback) {

        this.callback = callback;
    }

}
