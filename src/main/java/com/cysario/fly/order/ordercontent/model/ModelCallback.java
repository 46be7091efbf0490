/*
 * Marker callback type adding nothing beyond the Releasable release contract.
 */
package com.cysario.fly.order.ordercontent.model;

import com.cysario.fly.callback.Releasable;

public interface ModelCallback extends Releasable {
}
