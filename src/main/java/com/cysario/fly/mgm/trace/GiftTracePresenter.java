/*
 * Presenter contract: load the gift list and handle a tap on one gift.
 */
package com.cysario.fly.mgm.trace;

import com.cysario.fly.callback.Runnable2;
import com.cysario.fly.mgm.trace.model.TraceGiftDTO;

public interface GiftTracePresenter extends Runnable2 {

    void loadGifts();

    void onGiftClick(int position, TraceGiftDTO gift);

}
