package com.cysario.fly.order.model;

/**
 * The order list's requests are Rx calls that end with the screen; nothing is held to release.
 */
public class OrderModelImpl implements OrderModel {

    @Override
    public void release() {
    }
}
