/*
 * Refund confirmation action, with a setter that replaces the order id used.
 */
package com.cysario.fly.order.refundatm;

import com.cysario.fly.callback.Runnable2;

public interface ConfirmRefundPresenter extends Runnable2 {
    void confirmRefund(String categoryName);

    void setOid(String oid);
}
