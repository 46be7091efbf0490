/*
 * View contract the presenter drives: show the gift list, show an error, or open one gift's
 * detail.
 */
package com.cysario.fly.mgm.trace;

import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.mgm.trace.model.TraceGiftDTO;

import java.util.List;

public interface GiftTraceView extends ResultListener {

    void showGifts(List<TraceGiftDTO> gifts);

    void showError();

    void openGiftDetail(TraceGiftDTO gift, String sendTimeStr);

}
