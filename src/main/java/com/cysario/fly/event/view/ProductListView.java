/*
 * Callbacks a deal list presenter drives: appended pages, error and empty states, and whether more
 * pages remain.
 */
package com.cysario.fly.event.view;

import com.cysario.fly.deal.product.model.ProductDTO;

import java.util.List;

public interface ProductListView {

    /**
     * 載入結果：入口檔次清單
     * @param deals
     */
    void appendDeals(List<ProductDTO> deals);

    void showError();

    void setHasMore(boolean hasMore);

    void showEmpty();

}
