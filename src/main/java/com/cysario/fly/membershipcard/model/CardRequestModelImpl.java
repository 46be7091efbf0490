/*
 * Keeps one untyped network task and, on release, cancels it only when it is set and not yet
 * cancelled.
 */
package com.cysario.fly.membershipcard.model;

import com.cysario.fly.app.network.StatusCodeTask;

public class CardRequestModelImpl implements CardRequestModel {

    private StatusCodeTask<Object, Void> request;

    @Override
    public void release() {
        if (this.request != null && !this.request.isCancelled()) {
            request.cancelTask(true);
        }
    }
}
