/*
 * Contract for cancellable work with listeners; Listener declares no methods.
 */
package com.cysario.fly.deal.product.productcontent.model;

public interface Cancelable {
    public interface Listener {

    }

    void addListener(Listener listener);

    void cancel();
}
