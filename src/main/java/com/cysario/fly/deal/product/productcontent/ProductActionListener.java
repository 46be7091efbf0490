package com.cysario.fly.deal.product.productcontent;

import java.util.UUID;

/** What ProductFragment asks of the activity that hosts it. */
public interface ProductActionListener {
    void onBuyProduct(ProductDetailDTO detail);

    void onAddFavorite(UUID productId, String productName);

    void onRemoveFavorite(UUID productId);
}
