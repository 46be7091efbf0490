package com.criteo.events;

import com.criteo.events.product.BasketProduct;

import java.util.Arrays;
import java.util.Currency;

/** Plain stand-in for the Criteo Events SDK (ad retargeting analytics; not served on Maven Central): nothing is sent. A purchase was confirmed. */
public class TransactionConfirmationEvent extends Event {
    public TransactionConfirmationEvent(String transactionId, BasketProduct... products) {
        put("transaction", transactionId).put("products", Arrays.asList(products));
    }

    public TransactionConfirmationEvent setCurrency(Currency currency) {
        put("currency", currency);
        return this;
    }
}
