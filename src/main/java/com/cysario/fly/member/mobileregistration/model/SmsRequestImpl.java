/*
 * Implements release by cancelling the held StatusCodeTask with true, unless the field is null or
 * it already reports cancelled.
 */
package com.cysario.fly.member.mobileregistration.model;

import com.cysario.fly.app.network.StatusCodeTask;

public class SmsRequestImpl implements SmsRequest {
    private StatusCodeTask<SmsSendResult, Void> smsCall;

    @Override
    public void release() {
        if (smsCall != null && !smsCall.isCancelled()) {
            smsCall.cancelTask(true);
        }
    }
}
