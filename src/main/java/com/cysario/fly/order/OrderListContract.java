/*
 * Presenter contract that adds an order-loading request to Runnable2.
 */
package com.cysario.fly.order;

import com.cysario.fly.callback.Runnable2;

public interface OrderListContract extends Runnable2 {
    void loadOrders(int pageEnum, boolean isServeice);
}
