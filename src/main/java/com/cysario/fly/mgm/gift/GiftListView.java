/*
 * Screen contract the gift list presenter calls to show lists, per-status counts, card models,
 * errors and reply screens. onResult and onCancel, called around each request, come from
 * ResultListener.
 */
package com.cysario.fly.mgm.gift;

import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.mgm.card.model.CardShowDTO;
import com.cysario.fly.mgm.receive.model.GiftStatusEnum;
import com.cysario.fly.mgm.receive.model.ReceiveGiftDTO;

import java.util.HashMap;
import java.util.List;

/**
 * 收禮列表 View 介面
 *
 */
public interface GiftListView extends ResultListener {
    void showError(String error);

    void showCardDetail(CardShowDTO showCard);

    void showReply(String msgId, String senderName);

    void showGiftDetail(ReceiveGiftDTO giftAt);

    void showGiftList(List<ReceiveGiftDTO> giftList, GiftStatusEnum status);

    void showStatusCounts(HashMap<GiftStatusEnum,Integer> statusCounts);

    void showNewCount(int count);

    void showEmpty();

    /**
     * Receives an empty list and the requested status when a status is chosen before any gifts
     * have loaded.
     */
    void cacheGifts(List<ReceiveGiftDTO> gifts, GiftStatusEnum status);

    void showCard(CardShowDTO card);

    void showReturnedReply(String msgId, String senderName);
}
