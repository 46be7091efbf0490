/*
 * Presenter actions for the refund confirm step; onComplete comes from Runnable2.
 */
package com.cysario.fly.order.refundatm;

import com.cysario.fly.callback.Runnable2;

public interface RefundFragmentPresenter extends Runnable2 {
    /**
     * 改退一七
     */
    void onCashClick();

    void setOrderId(String orderId);
}
