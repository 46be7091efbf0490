/*
 * Implements release by cancelling the held StatusCodeTask with true, unless the field is null or
 * the task already reports it is cancelled.
 */
package com.cysario.fly.member.mobileregistration.model;

import com.cysario.fly.app.network.StatusCodeTask;

public class ProfileRequestImpl implements ProfileRequest {
    private StatusCodeTask<ProfileData, Void> profileCall;

    @Override
    public void release() {
        if (profileCall != null && !profileCall.isCancelled()) {
            profileCall.cancelTask(true);
        }
    }
}
