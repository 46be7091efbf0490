/*
 * Screen operations the presenter calls: reveal share options, launch share or product screens, go
 * back, and fill in the deal name and recommendations.
 */
package com.cysario.fly.mgm.send;

import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.callback.ResultListener;

import java.util.List;

public interface SendGiftCompleteView extends ResultListener {
    /**
     * 顯示臉書分享
     */
    void showFacebookShareView();

    void shareMessenger(String label, String link);

    void openProductDetail(ProductDTO dto);

    void shareLine(String label, String link);

    void goBack();

    void showLineShareView();

    void setDealName(String dealName);

    void showRecommendList(List<ProductDTO> productList);
}
