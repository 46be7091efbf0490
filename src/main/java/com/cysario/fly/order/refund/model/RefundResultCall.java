/*
 * Handle for a refund result load that callers free through the release method it inherits.
 */
package com.cysario.fly.order.refund.model;

import com.cysario.fly.callback.Releasable;

public interface RefundResultCall extends Releasable {

}
