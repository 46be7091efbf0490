/*
 * Releasing drops the callback listener and cancels the status-code task, if one exists and is not
 * already cancelled.
 */
package com.cysario.fly.mobileauth.model;

import com.cysario.fly.app.network.StatusCodeTask;

public class MobileAuthPresenterImpl implements MobileAuthPresenter {
    private StatusCodeTask<SmsSendStatus, Void> task;
    private Listener listener;

    @Override
    public void release() {
        listener = null;

        if(task != null && !task.isCancelled()) {
            task.cancelTask(true);
        }
    }
}
