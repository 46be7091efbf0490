/*
 * Back and confirm button actions that RefundAtmFragment forwards to its presenter.
 */
package com.cysario.fly.order.refundatm;

import com.cysario.fly.callback.Runnable2;

public interface AtmCheckPresenter extends Runnable2{
    void onBackClicked();
    void onConfirmClicked();
}
