/*
 * Presenter contract: the SMS screen passes the number and whether to save it to sendSms.
 */
package com.cysario.fly.order.ordercontent;

import com.cysario.fly.callback.Runnable2;

public interface SmsPresenter extends Runnable2 {
    void sendSms(String phone, boolean saveMobile);
}
