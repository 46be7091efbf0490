package com.cysario.fly.deal.product.productcontent.model;

import com.cysario.fly.app.network.StatusCodeTask;

public class ProductDetailTaskCanceller implements ProductDetailCancelable {
    private StatusCodeTask<ProductDetailDTO, Void> task;

    @Override
    public void release() {
        // Cancels with interruption only if a task exists and is still running, so repeated
        // release calls are harmless.
        if (task != null && !task.isCancelled()) task.cancelTask(true);
    }
}
