/*
 * Releases an event news request by cancelling its held task when one is set and not yet
 * cancelled.
 */
package com.cysario.fly.home.model;

import com.cysario.fly.app.network.StatusCodeTask;

public class EventNewsRequestImpl implements EventNewsRequest {

    private StatusCodeTask<EventNewsDTO, Void> task;

    @Override
    public void release() {
        if (task != null && !task.isCancelled()) {
            task.cancelTask(true);
        }
    }

}
