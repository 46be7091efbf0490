package com.cysario.fly.order.ordercontent;

import com.cysario.fly.callback.Runnable2;

/**
 * start() sends the debit-note query; the fragment calls onComplete() from onDestroy to tear it down.
 */
public interface RefundPresenter extends Runnable2 {
    void start();
}
