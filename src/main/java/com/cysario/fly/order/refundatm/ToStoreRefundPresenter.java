/*
 * Presenter contract for the in-store refund screen: it loads an order id and submits the receiver
 * details.
 */
package com.cysario.fly.order.refundatm;

import com.cysario.fly.callback.Runnable2;

public interface ToStoreRefundPresenter extends Runnable2 {
    void submitToStore(String pageTitle, String name, String address, int isReceive);
    void loadOid(String oid);
}
