/*
 * Presenter contract: the email screen passes the typed address to sendInvoiceEmail.
 */
package com.cysario.fly.order.ordercontent;

import com.cysario.fly.callback.Runnable2;

public interface SendMailPresenter extends Runnable2 {
    void sendInvoiceEmail(String email);
}
