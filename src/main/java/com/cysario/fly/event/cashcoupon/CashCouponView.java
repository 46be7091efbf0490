/*
 * Callbacks the presenter uses to drive the coupon screen: it draws the banner, description,
 * discounts, related curations and buy bar, shows error dialogs, opens login, finishes with the
 * product, and supplies Resources for string lookups.
 */
package com.cysario.fly.event.cashcoupon;

import android.content.res.Resources;

import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;
import com.cysario.fly.deal.product.productcontent.model.RelatedCurationDTO;
import com.cysario.fly.membercash.model.CurationDiscountDTO;

import java.util.ArrayList;
import java.util.List;

public interface CashCouponView extends ResultListener {
    void openLogin();
    void onBuyDone();
    void showDescription(String description);
    void showRelatedCurations(ArrayList<RelatedCurationDTO> curations);
    /**
     * Lets the presenter read string resources without holding a Context of its own.
     */
    Resources provideResources();
    void showDiscounts(List<CurationDiscountDTO> discountList);
    void onProductLoaded(ProductSimpleDetailDTO product);
    void loadTopImage(String topImage);
    void showErrorDialog(String errorMessage);
}
