/*
 * Holds one network task for card-filter data and cancels it on release if it exists and is not
 * already cancelled.
 */
package com.cysario.fly.membershipcard.model;

import com.cysario.fly.app.network.StatusCodeTask;
import com.cysario.fly.deal.channel.model.RFCardFilterData;

public class CardFilterPresenter implements MembershipCardControllable {

    private StatusCodeTask<RFCardFilterData, Void> request;

    @Override
    public void release() {
        if (this.request != null && !this.request.isCancelled()) {
            this.request.cancelTask(true);
        }
    }
}
