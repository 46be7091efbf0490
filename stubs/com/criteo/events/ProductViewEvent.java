package com.criteo.events;

import java.util.Currency;
import java.util.GregorianCalendar;

/** Plain stand-in for the Criteo Events SDK (ad retargeting analytics; not served on Maven Central): nothing is sent. One product was viewed. */
public class ProductViewEvent extends Event {
    public ProductViewEvent(String productId, double price) {
        put("product", productId).put("price", price);
    }

    public ProductViewEvent setCurrency(Currency currency) {
        put("currency", currency);
        return this;
    }

    public ProductViewEvent setStartDate(GregorianCalendar date) {
        put("start", date);
        return this;
    }

    public ProductViewEvent setEndDate(GregorianCalendar date) {
        put("end", date);
        return this;
    }
}
