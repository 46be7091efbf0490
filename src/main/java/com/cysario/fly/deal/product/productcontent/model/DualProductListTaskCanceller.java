package com.cysario.fly.deal.product.productcontent.model;

import com.cysario.fly.app.network.StatusCodeTask;
import com.cysario.fly.deal.product.model.ProductListDTO;

public class DualProductListTaskCanceller implements ProductListCancelable {
    private StatusCodeTask<ProductListDTO, Void> firstTask;
    private StatusCodeTask<ProductListDTO, Void> secondTask;

    /**
     * Each task is checked on its own, so a null or already-cancelled first task does not keep the
     * second from being cancelled. True asks for interruption.
     */
    private void cancelAll() {
        if (firstTask != null && !firstTask.isTaskCancelled()) firstTask.cancelTask(true);
        if (secondTask != null && !secondTask.isTaskCancelled()) secondTask.cancelTask(true);
    }

    @Override
    public void release() {
        cancelAll();
    }
}
