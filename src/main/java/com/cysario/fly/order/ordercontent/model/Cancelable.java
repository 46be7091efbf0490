package com.cysario.fly.order.ordercontent.model;

import com.cysario.fly.callback.Releasable;

/**
 * Interface of cancelable, immediately cancel
 * all processes and release resources
 *
 * @see ModelCallback
 */
public interface Cancelable extends Releasable {
}
