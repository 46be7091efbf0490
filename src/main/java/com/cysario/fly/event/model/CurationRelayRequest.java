/*
 * Wraps one relay task behind CancelableRequest; release acts only on a task that exists and is
 * not yet cancelled.
 */
package com.cysario.fly.event.model;

import com.cysario.fly.app.network.StatusCodeTask;

/**
 * 取得大雷策展的請求
 */
public class CurationRelayRequest implements CancelableRequest {

    private StatusCodeTask<CurationRelayInfoDTO, Void> relayTask;

    @Override
    public void release() {
        if (relayTask != null && !relayTask.isTaskCancelled()) {
            relayTask.release();
        }
    }
}
