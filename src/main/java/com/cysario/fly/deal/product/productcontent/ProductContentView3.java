/*
 * Callbacks a product page implements so ProductContentPresenter can render product details and
 * open the purchase flow that matches the product.
 */
package com.cysario.fly.deal.product.productcontent;

import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;

import java.util.Date;

public interface ProductContentView3 extends ResultListener {

    /**
     * Prices are whole numbers; countdown is the deal's end time.
     */
    void showProductDetails(String name, int price, int ori_price, String remark,
                            boolean isSoldOut, Date countdown, String discount);

    void showShinKongProduct(String bid, String name, String remark);

    void showFreeProduct(String bid, ProductSimpleDetailDTO product);

    void showPaidProduct(String bid, ProductSimpleDetailDTO product);

}
