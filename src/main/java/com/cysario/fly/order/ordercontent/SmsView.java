/*
 * Callbacks for the SMS screen, on top of ResultListener's onResult and onCancel: onSmsSendSuccess
 * gets the number sent and the save flag as isPermanent.
 */
package com.cysario.fly.order.ordercontent;

import com.cysario.fly.callback.ResultListener;

public interface SmsView extends ResultListener {
    void onSendFailure();
    void onSmsSendSuccess(String mobile , boolean isPermanent);
}
