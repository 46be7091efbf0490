/*
 * Callbacks a presenter uses to drive a sub-product selection screen. They list sub-products or
 * show an empty state, show product detail, and open a plan for paid, free or Shinkong checkout
 * with the chosen sub-product. The interface also extends ResultListener.
 */
package com.cysario.fly.deal.product.productcontent;

import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;
import com.cysario.fly.pay.model.SubProductDTO;

import java.util.List;

/**
 * presenter 會透過此 interface 指定 view 執行某些特定行為
 */

public interface SubProductSelectView extends ResultListener {
    void showPlanPay(ProductSimpleDetailDTO product, SubProductDTO subProduct);
    void showPlanShinkong(ProductSimpleDetailDTO product, SubProductDTO subProduct);
    void showPlanFree(ProductSimpleDetailDTO product, SubProductDTO subProduct);
    void showProductDetail(ProductSimpleDetailDTO product);
    void showEmpty();
    void showSubProducts(final List<SubProductDTO> subProductList);
}
