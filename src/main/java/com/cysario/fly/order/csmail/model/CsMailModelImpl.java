package com.cysario.fly.order.csmail.model;

/**
 * Holds no request of its own: nothing to release.
 */
public class CsMailModelImpl implements CsMailModel {

    @Override
    public void release() {
    }
}
