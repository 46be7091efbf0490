/*
 * Contract the send-gift screen uses to drive its logic: start a load, then forward gift and
 * recommendation taps by index.
 */
package com.cysario.fly.mgm.send;

import com.cysario.fly.callback.Runnable2;
import com.cysario.fly.mgm.model.SendableGiftDTO;

import java.util.List;

public interface GiftListPresenter extends Runnable2 {
    void loadGifts(List<SendableGiftDTO> gifts);
    void onGiftClick(int idx);
    void onRecommendClick(int idx);
}
