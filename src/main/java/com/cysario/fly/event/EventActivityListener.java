package com.cysario.fly.event;

import com.cysario.fly.deal.coupon.SellerDTO;
import com.cysario.fly.deal.product.model.ProductDTO;

import java.util.List;

/**
 * The host of an event's list fragments (EventActivity): hears the first list each one loads.
 */
public interface EventActivityListener {
    void onProductsLoaded(List<ProductDTO> products);

    void onSellersLoaded(List<SellerDTO> sellers);
}
