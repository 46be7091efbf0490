/*
 * Receives the outcome of loading a deal list: the products, or a failure.
 */
package com.cysario.fly.deal.product;

import com.cysario.fly.deal.product.model.ProductDTO;

import java.util.List;

/** Answers of DealListLoader.load. */
public interface ProductListCallback {
    void showDeals(List<ProductDTO> products);

    void onLoadFailed();
}
