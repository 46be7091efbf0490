/*
 * Implements release by cancelling the held StatusCodeTask with true, unless the field is null or
 * it already reports cancelled.
 */
package com.cysario.fly.member.mobileregistration.model;

import com.cysario.fly.app.network.StatusCodeTask;

public class VoidRequestImpl implements VoidRequest {
    private StatusCodeTask<Void, Void> voidCall;

    @Override
    public void release() {
        if (voidCall != null && !voidCall.isCancelled()) {
            voidCall.cancelTask(true);
        }
    }
}
