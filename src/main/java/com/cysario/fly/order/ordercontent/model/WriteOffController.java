/*
 * Contract for verifying an order's coupons at a store, reporting a WriteOffResultDTO through a
 * RequestCallback listener.
 */
package com.cysario.fly.order.ordercontent.model;

import com.cysario.fly.callback.RequestCallback;
import com.cysario.fly.callback.Releasable;

public interface WriteOffController extends Releasable {

    void writeOff(String orderId, int verifyCount, String verifyStoreCode, WriteOffListener listener);

    interface WriteOffListener extends RequestCallback<WriteOffResultDTO, Void> { }

}
