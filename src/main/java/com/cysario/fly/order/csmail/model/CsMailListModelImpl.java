package com.cysario.fly.order.csmail.model;

/**
 * Holds no request of its own: nothing to release.
 */
public class CsMailListModelImpl implements CsMailListModel {

    @Override
    public void release() {
    }
}
