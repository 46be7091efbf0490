/*
 * Presenter contract driven by the sub-product fragment: it receives the product, loads its
 * sub-products by bid, and handles a tapped row.
 */
package com.cysario.fly.deal.product.productcontent;

import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;
import com.cysario.fly.callback.Runnable2;
import com.cysario.fly.pay.model.SubProductDTO;

public interface SubProductsPresenter extends Runnable2 {
    void setProductDetail(ProductSimpleDetailDTO productSimpleDTO);
    void loadSubProducts(String bid);
    void onSubProductSelected(int position, SubProductDTO subProduct);
}
