/*
 * Presenter contract for the credit-card refund screen's confirm action.
 */
package com.cysario.fly.order.refundatm;

import com.cysario.fly.callback.Runnable2;

public interface CreditCardRefundPresenter extends Runnable2 {
    void onReturnCashClick();
}
