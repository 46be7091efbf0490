package com.cysario.fly.order.ordercontent.model;

/**
 * Concrete ModelCallback with no members of its own, relying on inherited release behaviour.
 */
public class DefaultModelCallback implements ModelCallback {

}
