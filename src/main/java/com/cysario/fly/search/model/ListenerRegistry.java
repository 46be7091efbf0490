/*
 * Contract for adding and removing Listener callbacks.
 */
package com.cysario.fly.search.model;

public interface ListenerRegistry {
    public interface Listener {
    }

    void removeListener(Listener listener);

    void addListener(Listener listener);
}
