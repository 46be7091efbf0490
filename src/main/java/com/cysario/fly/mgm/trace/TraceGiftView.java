/*
 * User actions the trace-gift screen forwards to its handler. TraceGiftPresenter implements it,
 * and it also inherits Runnable2.
 */
package com.cysario.fly.mgm.trace;

import com.cysario.fly.callback.Runnable2;
import com.cysario.fly.mgm.trace.model.ReceiverItemDTO;

public interface TraceGiftView extends Runnable2 {
    void onGiftItemClick();

    void onReceivedCardClick(ReceiverItemDTO item);

    void reloadGiftDetail();

    void onSentCardClick();

    void onCancelSendClick(ReceiverItemDTO item);
}
