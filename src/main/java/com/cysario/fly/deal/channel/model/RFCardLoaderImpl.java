/*
 * Presenter that holds the view callback and the current network task for RFCard filter data;
 * attaching cancels a task that is still active.
 */
package com.cysario.fly.deal.channel.model;

import com.cysario.fly.app.network.NetRequestTask;

public class RFCardLoaderImpl implements RFCardLoader {

    private NetRequestTask<RFCardFilterData> task;
    private RFCardCallback callback;


    private void cancelTask() {
        // Tasks that are absent or already cancelled are left alone.
        if ((task != null) && !task.isRequestCancelled()) {
            task.cancelRequest();
        }
    }

    @Override
    public void onAttach() {
        cancelTask();
    }

    @Override
    public void bindView(RFCardCallback callback) {
        this.callback = callback;
    }
}
