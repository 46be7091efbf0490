/*
 * Cancels the held request task if it has not reached its ready state, and both cancel entry
 * points run this same step.
 */
package com.cysario.fly.membercenter.model.user;

import com.cysario.fly.app.network.AbstractRequestTask;

public class UserMemberDetailPresenterImpl implements UserMemberDetailPresenter {

    private AbstractRequestTask<UserMemberDetailDTO> request;

    private void cancelPendingRequest() {
        // Skips the call when no task is held or the task already reports ready.
        if (request != null && !request.isReady()) {
            request.onFinished();
        }
    }

    @Override
    public void cancel() {
        cancelPendingRequest();
    }

    @Override
    public void cancelAndNotify(final PresenterCallback callback) {
        cancelPendingRequest();
    }

}
