/*
 * Wraps a notify-value status-code task so callers can stop it through release().
 */
package com.cysario.fly.crm.model;

import com.cysario.fly.app.network.StatusCodeTask;

import java.util.List;

public class NtfyValueQueryTask implements CrmCancelable {
    private StatusCodeTask<List<NtfyValueItemDTO>, Void> ntfyTask;

    @Override
    public void release() {
        // The null and isCancelled checks make repeated release() calls harmless.
        if (this.ntfyTask != null && !this.ntfyTask.isCancelled()) {
            this.ntfyTask.cancelTask(true);
        }
    }
}
