package com.cysario.fly.order.ordercontent;

/**
 * Marks a screen opened from the order detail: back from it returns straight to the order detail
 * (OrderContentActivity.onBackPressed).
 */
public interface OrderDetailChildFragment {
}
