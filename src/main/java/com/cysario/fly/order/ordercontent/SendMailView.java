/*
 * Callbacks for the email screen: the send outcome, on top of ResultListener's onResult and
 * onCancel.
 */
package com.cysario.fly.order.ordercontent;

import com.cysario.fly.callback.ResultListener;

public interface SendMailView extends ResultListener {
    void onSendSuccess();
    void onSendFailure();
}
