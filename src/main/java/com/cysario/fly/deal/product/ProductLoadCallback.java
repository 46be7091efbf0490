/*
 * Receives one product's loaded detail, or a failure reported with its apiKey and its cache and
 * request flags.
 */
package com.cysario.fly.deal.product;

import com.cysario.fly.deal.product.productcontent.ProductDetailDTO;

/** Answers of DealListController.loadProduct. */
public interface ProductLoadCallback {
    void onProductLoaded(ProductDetailDTO product);

    void onLoadFailed(Integer apiKey, boolean isCacheData, boolean requestResult);
}
