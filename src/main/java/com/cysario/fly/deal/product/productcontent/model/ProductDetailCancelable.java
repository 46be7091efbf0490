package com.cysario.fly.deal.product.productcontent.model;

import com.cysario.fly.callback.Releasable;

import io.reactivex.disposables.Disposable;

/**
 * Holds the detail request's subscription, which release disposes; a type distinct from
 * ProductListCancelable.
 */
public interface ProductDetailCancelable extends Releasable {
    void setTask(Disposable task);
}
