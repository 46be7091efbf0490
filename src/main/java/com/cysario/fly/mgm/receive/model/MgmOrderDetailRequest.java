/*
 * Releasable request that, on release, cancels its status-code task if one exists and is not
 * already cancelled.
 */
package com.cysario.fly.mgm.receive.model;

import com.cysario.fly.app.network.StatusCodeTask;

public class MgmOrderDetailRequest implements ReceiveGiftRequest {

    private StatusCodeTask<MgmOrderDetailDTO, Void> task;

    @Override
    public void release() {
        if (task != null && !task.isCancelled()) {
            task.cancelTask(true);
        }
    }
}
