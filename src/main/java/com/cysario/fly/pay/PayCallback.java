/*
 * Callbacks for a loaded checkout, the result of a pay step with its temporary payment data, and a
 * payment retry.
 */
package com.cysario.fly.pay;

import com.cysario.fly.pay.model.CheckOutDTO;
import com.cysario.fly.pay.model.PaymentTempDTO;

public interface PayCallback {
    void onCheckOutLoaded(CheckOutDTO checkOut);
    void onPayStepResult(PayActivity.PayStep payStep, PaymentTempDTO tempPayment);

    void onPayRetry();
}
