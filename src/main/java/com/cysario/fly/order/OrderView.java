package com.cysario.fly.order;

import com.cysario.fly.order.ordergateway.model.OrderGatewayDTO;

import java.util.List;

/**
 * The older order gateway list, as OrderLoader reports to it.
 */
public interface OrderView {

    void onOrdersLoaded(List<OrderGatewayDTO> orders);

    void onLoadFailed();

    void onUnauthorized();
}
