package com.cysario.fly.order.csmail.model;

import com.cysario.fly.callback.Releasable;

/**
 * Model of the customer-service mail screens (ModelFactory); released when the screen goes.
 */
public interface CsMailModel extends Releasable {
}
