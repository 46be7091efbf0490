/*
 * Implements release by cancelling the held StatusCodeTask with true, unless the field is null or
 * the task already reports it is cancelled.
 */
package com.cysario.fly.member.mobileregistration.model;

import com.cysario.fly.app.network.StatusCodeTask;

public class ResetPasswordRequestImpl implements ResetPasswordRequest {
    private StatusCodeTask<ResetPasswordData, Void> resetCall;

    @Override
    public void release() {
        if (resetCall != null && !resetCall.isCancelled()) {
            resetCall.cancelTask(true);
        }
    }
}
