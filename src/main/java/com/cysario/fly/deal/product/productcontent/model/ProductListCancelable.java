package com.cysario.fly.deal.product.productcontent.model;

import com.cysario.fly.callback.Releasable;

/**
 * Adds no members; it only gives list-task handles a type distinct from ProductDetailCancelable.
 */
public interface ProductListCancelable extends Releasable {
}
