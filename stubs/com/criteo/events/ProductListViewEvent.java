package com.criteo.events;

import com.criteo.events.product.Product;

import java.util.Currency;
import java.util.List;

/** Plain stand-in for the Criteo Events SDK (ad retargeting analytics; not served on Maven Central): nothing is sent. A list of products was viewed. */
public class ProductListViewEvent extends Event {
    public ProductListViewEvent(List<Product> products) {
        put("products", products);
    }

    public ProductListViewEvent setCurrency(Currency currency) {
        put("currency", currency);
        return this;
    }
}
