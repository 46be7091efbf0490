/*
 * Refund outcome callbacks: success with a credit flag, or failure with HTTP and app codes.
 */
package com.cysario.fly.order.refundatm;

import com.cysario.fly.callback.ResultListener;

public interface ConfirmRefundView2 extends ResultListener {
    void onRefundSuccess(boolean isShowCredit);

    void onRefundFailed(int httpCode, int appCode, String msg);
}
