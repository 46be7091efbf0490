package com.cysario.fly.order;

import com.cysario.fly.order.ordergateway.model.OrderGatewayDTO;

/**
 * What the older order gateway screen asks of its host activity: open one order group, or show
 * that the member has to log in.
 */
public interface OrderNavigator {

    void openOrders(OrderGatewayDTO orders, boolean latestOrder);

    void onUnauthorized();
}
