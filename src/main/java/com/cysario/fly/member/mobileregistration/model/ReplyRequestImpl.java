/*
 * Implements release by cancelling the held StatusCodeTask with true, unless the field is null or
 * the task already reports it is cancelled.
 */
package com.cysario.fly.member.mobileregistration.model;

import com.cysario.fly.app.network.StatusCodeTask;

public class ReplyRequestImpl implements ReplyRequest {
    private StatusCodeTask<ReplyResponse, ReplyResponse> replyCall;

    @Override
    public void release() {
        if (replyCall != null && !replyCall.isCancelled()) {
            replyCall.cancelTask(true);
        }
    }
}
