/*
 * Screen contract that CardPresenter drives: bind calls the setters and show or hide methods and
 * then render, and request callbacks call onCancel and then a result method. onResult and onCancel
 * come from ResultListener.
 */
package com.cysario.fly.mgm.card;

import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.mgm.card.model.CardStyleDTO;
import com.cysario.fly.mgm.model.GiftInfoDTO;
import com.cysario.fly.mgm.model.SendGiftLinkDTO;

import java.util.Calendar;

public interface CardView2 extends ResultListener {
    void close();

    void hideGift();

    void onGiftSent(SendGiftLinkDTO sendGiftLinkDTO);

    void render();

    void replyToCard(String cardId, String senderName);

    void setContent(String content, String senderName);

    void setPageTitle(String title);

    /**
     * canSend is true when the presenter holds a SendGiftPostDTO.
     */
    void setReceiver(String receiverName, boolean canSend);

    void showAccepted();

    void showCardDetail();

    void showCardStyle(com.cysario.fly.mgm.card.model.CardStyleDTO cardStyleDTO);

    void showDeclined();

    void showError(String message);

    void showExpiry(Calendar calendar);

    void showGift(GiftInfoDTO giftInfoDTO, int quantity);

    void showGiftDetail();

    void showGiftSendButton();

    void showReplyButton();

    void showSendButton();

    void showSuccess();
}
