/*
 * Form actions forwarded by the view: bank picking and confirming, plus Runnable2's onComplete.
 */
package com.cysario.fly.order.refundatm;

public interface RefundAtmInputPresenter extends com.cysario.fly.callback.Runnable2 {
    void onBankSelectClick();

    void onConfirmClick();
}
