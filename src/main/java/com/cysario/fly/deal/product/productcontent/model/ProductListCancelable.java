package com.cysario.fly.deal.product.productcontent.model;

import com.cysario.fly.callback.Releasable;

import io.reactivex.disposables.Disposable;

/**
 * Holds the two list requests' subscriptions, which release disposes; a type distinct from
 * ProductDetailCancelable.
 */
public interface ProductListCancelable extends Releasable {
    void setFirstTask(Disposable firstTask);

    void setSecondTask(Disposable secondTask);
}
