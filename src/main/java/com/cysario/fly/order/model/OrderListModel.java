package com.cysario.fly.order.model;

import com.cysario.fly.callback.Releasable;

/**
 * What a screen of the order list holds while it loads; released when the screen goes.
 */
public interface OrderListModel extends Releasable {
}
