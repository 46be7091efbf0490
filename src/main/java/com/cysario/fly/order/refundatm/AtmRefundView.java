/*
 * View callback through which the presenter opens the ATM account input screen.
 */
package com.cysario.fly.order.refundatm;

import com.cysario.fly.callback.ResultListener;

public interface AtmRefundView extends ResultListener {
    void openAtmInput();
}
