/*
 * Releasing cancels the held StatusCodeTask with true, except when it is null or already
 * cancelled, so calling it twice is harmless.
 */
package com.cysario.fly.membershipcard.model;

import com.cysario.fly.app.network.StatusCodeTask;

public class CancellableMembershipCardTaskImpl implements CancellableMembershipCardTask {

    private StatusCodeTask<Void, Void> task;

    @Override public void release() {
        if (task != null && !task.isCancelled())
            task.cancelTask(true);
    }
}
