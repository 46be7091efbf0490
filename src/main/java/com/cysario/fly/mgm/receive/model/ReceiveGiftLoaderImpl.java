/*
 * Presenter holding the bound callback and a pending network task for the received-gift list.
 */
package com.cysario.fly.mgm.receive.model;

import com.cysario.fly.app.network.NetRequestTask;

import java.util.List;

public class ReceiveGiftLoaderImpl implements ReceiveGiftLoader {

    private NetRequestTask<List<ReceiveGiftDTO>> task;
    private ReceiveGiftCallback callback;

    /**
     * Does nothing when there is no task or it is already cancelled.
     */
    private void cancelPending() {
        if (task != null && !task.isRequestCancelled()) {
            task.cancelRequest();
        }
    }

    /**
     * Attaching cancels any request still outstanding.
     */
    @Override
    public void onAttach() {
        cancelPending();
    }

    @Override
    public void bindView(ReceiveGiftCallback callback) {
        this.callback = callback;
    }
}
