/*
 * Rendering callbacks the presenter calls with its results: a card to show, a gift item id, the
 * detail with its receivers, or a load error. It also inherits ResultListener's methods.
 */
package com.cysario.fly.mgm.trace;

import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.mgm.card.model.CardShowDTO;
import com.cysario.fly.mgm.trace.model.ReceiverItemDTO;
import com.cysario.fly.mgm.trace.model.TraceGiftDetailDTO;

import java.util.List;

public interface TraceGiftDetailView extends ResultListener {
    void showCard(CardShowDTO card);
    void showGiftItem(String id);
    void showGiftDetail(TraceGiftDetailDTO giftDetail, List<ReceiverItemDTO> receiverItems);
    void showLoadError();
}
