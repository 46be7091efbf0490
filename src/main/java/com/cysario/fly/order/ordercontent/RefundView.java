/*
 * Lets the presenter tell the screen whether to show the debit note.
 */
package com.cysario.fly.order.ordercontent;

import com.cysario.fly.callback.ResultListener;

public interface RefundView extends ResultListener {
    void showDebitNote(boolean isShow);
}
