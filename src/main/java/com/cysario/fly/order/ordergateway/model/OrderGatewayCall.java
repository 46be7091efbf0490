/*
 * Handle for an order gateway load; its only contract is the release method it inherits from
 * Releasable.
 */
package com.cysario.fly.order.ordergateway.model;

import com.cysario.fly.callback.Releasable;

public interface OrderGatewayCall extends Releasable {

}
