/*
 * Releasing cancels the held status-code task, if one exists and is not already cancelled.
 */
package com.cysario.fly.mobileauth.model;

import com.cysario.fly.app.network.StatusCodeTask;

public class MobileAuthSmsTaskImpl implements MobileAuthSmsTask {
    private StatusCodeTask<Object, Void> task;

    @Override
    public void release() {
        if(task != null && !task.isCancelled()) {
            task.cancelTask(true);
        }
    }
}
