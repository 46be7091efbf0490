/*
 * Presenter contract for the ATM refund screen's single user action.
 */
package com.cysario.fly.order.refundatm;

import com.cysario.fly.callback.Runnable2;

public interface AtmRefundPresenter extends Runnable2 {
    void onAtmInputClick();
}
