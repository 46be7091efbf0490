/*
 * Refund submission outcomes: a message, success with a credit-note flag, or network error.
 */
package com.cysario.fly.order.refundatm;

import com.cysario.fly.callback.ResultListener;

public interface RefundResultView extends ResultListener {
    void showMessage(String message);

    void onRefundSuccess(boolean isShowCreditNote);

    void showNetworkError();
}
