package com.cysario.fly.deal.product.productcontent;

import com.teldebex.e7plife.module.api.deal.data.DealDetail;

/** Keeps the deal that the older deal page sends to checkout. */
public final class DealDetailStore {
    private DealDetailStore() {
    }

    /** The application holds it (FlyApp). */
    public interface Holder {
        void setDealDetail(DealDetail detail);
    }
}
