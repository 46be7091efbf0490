package com.cysario.fly.deal.product.productcontent.model;

import io.reactivex.disposables.Disposable;

public class DualProductListTaskCanceller implements ProductListCancelable {
    private Disposable firstTask;
    private Disposable secondTask;

    @Override
    public void setFirstTask(Disposable firstTask) {
        this.firstTask = firstTask;
    }

    @Override
    public void setSecondTask(Disposable secondTask) {
        this.secondTask = secondTask;
    }

    /**
     * Each task is checked on its own, so a null or already-disposed first task does not keep the
     * second from being disposed.
     */
    private void cancelAll() {
        if (firstTask != null && !firstTask.isDisposed()) firstTask.dispose();
        if (secondTask != null && !secondTask.isDisposed()) secondTask.dispose();
    }

    @Override
    public void release() {
        cancelAll();
    }
}
