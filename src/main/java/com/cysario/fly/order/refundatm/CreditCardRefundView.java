/*
 * Callbacks the credit-card presenter uses to show success, a network failure or a server refund
 * error.
 */
package com.cysario.fly.order.refundatm;

import com.cysario.fly.callback.ResultListener;

public interface CreditCardRefundView extends ResultListener {
    void showRefundSuccess(boolean isShowCreditNote);
    void showNetworkError();
    void showRefundError(String message);
}
