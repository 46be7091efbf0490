/*
 * Loading, retry and empty states for a refund step screen.
 */
package com.cysario.fly.order.refundatm;

import com.cysario.fly.callback.ResultListener;

public interface RefundStepView extends ResultListener {
    void showLoading();

    void hideLoading();

    void showRetry();

    void showEmpty();
}
