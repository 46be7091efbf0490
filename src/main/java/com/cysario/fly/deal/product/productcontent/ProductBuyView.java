/*
 * Calls the presenter makes on the buy bar. The open methods launch a purchase or login screen,
 * and the show methods set the pay and favorite buttons or post messages.
 */
package com.cysario.fly.deal.product.productcontent;

import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;
import com.cysario.fly.callback.ResultListener;

/**
 * onResult and onCancel, which the presenter uses for the favorite progress dialog, come from
 * ResultListener.
 */
public interface ProductBuyView extends ResultListener {
    void setFavoriteEnabled(boolean isEnabled);

    void openPlanDetail(ProductSimpleDetailDTO productDetail);

    void showFavoriteAdded(String productName);

    void openFreePay(ProductSimpleDetailDTO productDetail);

    void showCancelFailed(String message);

    void openSubProducts(ProductSimpleDetailDTO productDetail);

    void showPurchaseControls(boolean isCollected);

    void openLogin();

    void openShinkong(ProductSimpleDetailDTO productDetail);

    void showTimesUp();

    void showToast(String text);

    void showSoldOut();

    void showFavoriteRemoved();

    void showErrorMessage(String message);

    void openPay(ProductSimpleDetailDTO productDetail);
}
