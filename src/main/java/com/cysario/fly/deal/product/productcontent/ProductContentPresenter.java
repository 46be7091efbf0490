/*
 * Decides what a product page shows and which purchase flow it starts, pushing the results into a
 * ProductContentView3. showProduct stores the product and an optional sub-product, then renders
 * details, preferring the sub-product. routeToPurchase later reads those same fields, so
 * showProduct must run first. Failures in either method are caught and logged rather than thrown.
 */
package com.cysario.fly.deal.product.productcontent;

import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.callback.Runnable2;
import com.cysario.fly.deal.BehaviorTypeEnum;
import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;
import com.cysario.fly.pay.model.SubProductDTO;

public class ProductContentPresenter implements Runnable2 {

    private ProductContentView3 view;
    private ProductSimpleDetailDTO product;
    private SubProductDTO subProduct;

    public ProductContentPresenter(ProductContentView3 view) { setView(view); }

    public void routeToPurchase() {
        try {
            // When a sub-product is stored, its id replaces the product's own bid, so the purchase
            // targets the selected sub-product.
            String bid = (subProduct != null) ? subProduct.getId().toString() : product.getBid();

            // The behavior-type check comes first, so a product of that type goes to
            // showShinKongProduct even when its price is 0. Otherwise a price of 0 picks the free
            // flow, and any other price picks the paid flow.
            if(product.getProductBehaviorType() == BehaviorTypeEnum.ShinKong.getTypeId())
                view.showShinKongProduct(bid,
                        product.getProductName(),
                        product.getProductIntroduction());

            else if(product.getProductPrice() == 0)
                view.showFreeProduct(bid, product);

            else
                view.showPaidProduct(bid, product);

        } catch(Exception e) { LogUtils.logException(e); }
    }

    public void showProduct(ProductSimpleDetailDTO dto, SubProductDTO subProduct) {
        try {
            this.product = dto;
            this.subProduct = subProduct;

            // When both arguments are null, the exception thrown below is caught by the handler at
            // the end and only logged, so the view is left unchanged.
            if(subProduct != null)
                view.showProductDetails(subProduct.getName(),
                        subProduct.getPrice(),
                        subProduct.getItemOrigPrice(),
                        subProduct.getPiinlifeRightContent(),
                        subProduct.isSoldOut(),
                        subProduct.getDealEndTime(),
                        subProduct.getDiscountString());
            else if(dto != null)
                view.showProductDetails(dto.getProductName(),
                        dto.getProductPrice(),
                        dto.getProductOriginalPrice(),
                        dto.getPiinlifeRightContent(),
                        dto.isSoldOut(),
                        dto.getProductEndTime(),
                        dto.getDiscountString());
            else
                throw (new IllegalArgumentException("Arguments messing!"));

        } catch(Exception e) { LogUtils.logException(e); }
    }

    public void setView(ProductContentView3 view) {
        try{
            this.view = view;

        } catch(Exception e) { LogUtils.logException(e); }
    }
}
