package com.cysario.fly.app.sort;

/**
 * Interface for performing sort according to price.
 */
public interface HasPrice {
    /**
     * Compared with < and != only, so any int value is safe to return.
     */
    int getPrice();
}
