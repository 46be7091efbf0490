package com.cysario.fly.deal.product.productcontent.model;

import com.cysario.fly.callback.Releasable;

/**
 * Adds no members; it only gives detail-task handles a type distinct from ProductListCancelable.
 */
public interface ProductDetailCancelable extends Releasable {
}
