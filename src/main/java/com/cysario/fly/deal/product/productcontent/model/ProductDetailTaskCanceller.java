package com.cysario.fly.deal.product.productcontent.model;

import io.reactivex.disposables.Disposable;

public class ProductDetailTaskCanceller implements ProductDetailCancelable {
    private Disposable task;

    @Override
    public void setTask(Disposable task) {
        this.task = task;
    }

    @Override
    public void release() {
        // Disposes only if a task exists and is still running, so repeated
        // release calls are harmless.
        if (task != null && !task.isDisposed()) task.dispose();
    }
}
