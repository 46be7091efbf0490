package com.cysario.fly.deal.product.productcontent.model;

public class NoOpCancelable implements Cancelable {

    @Override
    public void addListener(Listener listener) {
        // never call listener, so do nothing.
    }

    @Override
    public void cancel() {
        // nothing to cancel.
    }
}
