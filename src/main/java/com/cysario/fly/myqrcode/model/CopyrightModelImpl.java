/*
 * On release, cancels the status-code task. It skips the call when there is no task or the task is
 * already cancelled.
 */
package com.cysario.fly.myqrcode.model;

import com.cysario.fly.app.network.StatusCodeTask;

public class CopyrightModelImpl implements CopyrightModel {
    private StatusCodeTask<CopyrightContentDTO, Void> copyrightTask;

    @Override
    public void release() {
        if (copyrightTask != null && !copyrightTask.isCancelled()) {
            copyrightTask.cancelTask(true);
        }
    }
}
