/*
 * Frees an order gateway load by cancelling its task. The task is cancelled only when one is held
 * and it has not already been cancelled.
 */
package com.cysario.fly.order.ordergateway.model;

import com.cysario.fly.app.network.StatusCodeTask;

import java.util.List;

public class OrderGatewayCallImpl implements OrderGatewayCall {

    /**
     * Task whose result is a list of gateway responses; while it is null, release does nothing.
     */
    private StatusCodeTask<List<OrderGatewayResponse>, Void> task;

    public OrderGatewayCallImpl() {
    }

    @Override
    public void release() {
        if (task != null && !task.isCancelled()) {
            task.cancelTask(true);
        }
    }

}
