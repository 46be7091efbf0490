/*
 * Holds an order-detail task, and release cancels it with cancelTask(true) only if it exists and
 * is not yet cancelled.
 */
package com.cysario.fly.order.ordercontent.model;

import com.cysario.fly.app.network.StatusCodeTask;
import com.cysario.fly.order.model.OrderDetailDTO;

public class OrderDetailTaskHolder implements Cancelable {

    private StatusCodeTask<OrderDetailDTO, Void> task;

    @Override
    public void release() {
        if (task != null && !task.isCancelled()) {
            task.cancelTask(true);
        }
    }
}
