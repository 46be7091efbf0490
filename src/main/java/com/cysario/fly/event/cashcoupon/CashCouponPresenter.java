/*
 * The presenter contract the activity drives: claim a discount by id, load coupons by type and
 * event id, pass the banner, related list and product on for display, and handle the close button.
 * onComplete comes from BasePresenter and is used for teardown.
 */
package com.cysario.fly.event.cashcoupon;

import com.cysario.fly.base.BasePresenter;
import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;
import com.cysario.fly.deal.product.productcontent.model.RelatedCurationDTO;

import java.util.ArrayList;

public interface CashCouponPresenter extends BasePresenter {
    void receiveCoupon(int discountId);
    void loadCurations(int type, int eventId);
    void showTopImage(String topImage);
    void onCloseClicked();
    void setProduct(ProductSimpleDetailDTO product);
    void setRelatedCurations(ArrayList<RelatedCurationDTO> curations);
}
