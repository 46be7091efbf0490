/*
 * Presenter calls behind the refund request form: shop flag, reason picker, and submission.
 */
package com.cysario.fly.order.refundatm;

import com.cysario.fly.callback.Runnable2;

public interface RefundRequestPresenter extends Runnable2 {

    void setToShop(boolean value);

    void submitRefund(String orderNo, String reason, String otherReason);

    void openReasonPicker();
}
