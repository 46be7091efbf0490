package com.criteo.events.product;

/** Plain stand-in for the Criteo Events SDK (ad retargeting analytics; not served on Maven Central): nothing is sent. A product's id and price. */
public class Product {
    private final String id;
    private final double price;

    public Product(String id, double price) {
        this.id = id;
        this.price = price;
    }

    public double getPrice() {
        return price;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id + "@" + price;
    }
}
