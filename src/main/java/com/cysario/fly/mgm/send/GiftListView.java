/*
 * Rendering and navigation calls the gift-list presenter makes on its screen: the gift list with
 * its header, recommended products, an error state, product detail and the send dialog.
 */
package com.cysario.fly.mgm.send;

import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.mgm.model.SendableGiftDTO;
import com.cysario.fly.mgm.send.model.GiftListHeaderDTO;

import java.util.List;

public interface GiftListView extends ResultListener {

    void showGiftList(List<SendableGiftDTO> gifts, GiftListHeaderDTO header);

    void showRecommend(List<ProductDTO> products);

    void showError();

    void openProductDetail(ProductDTO product);

    void showSendDialog(SendableGiftDTO selectedGift, List<SendableGiftDTO> gifts);
}
