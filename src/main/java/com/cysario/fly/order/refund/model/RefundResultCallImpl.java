/*
 * Frees a refund result load by cancelling its task, unless the task is absent or already
 * cancelled.
 */
package com.cysario.fly.order.refund.model;

import com.cysario.fly.app.network.StatusCodeTask;

public class RefundResultCallImpl implements RefundResultCall {

    /**
     * Task yielding a RefundResultDTO; while it is null, release is a no-op.
     */
    private StatusCodeTask<RefundResultDTO, Void> task;

    public RefundResultCallImpl() {
    }

    @Override
    public void release() {
        if (task != null && !task.isCancelled()) {
            task.cancelTask(true);
        }
    }

}
