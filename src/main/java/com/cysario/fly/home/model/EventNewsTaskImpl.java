/*
 * Implements Releasable directly, with no request interface in between. It cancels its held event
 * news task when one is set and not yet cancelled.
 */
package com.cysario.fly.home.model;

import com.cysario.fly.app.network.StatusCodeTask;
import com.cysario.fly.callback.Releasable;

public class EventNewsTaskImpl implements Releasable {

    private StatusCodeTask<EventNewsDTO, Void> task;

    @Override
    public void release() {
        if (task != null && !task.isCancelled()) {
            task.cancelTask(true);
        }
    }

}
