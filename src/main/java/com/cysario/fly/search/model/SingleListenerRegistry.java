/*
 * Holds at most one listener. Adding replaces the current one, and removal clears it only when the
 * same instance is passed.
 */
package com.cysario.fly.search.model;

public class SingleListenerRegistry implements ListenerRegistry {
    private Listener listener;


    @Override
    public void removeListener(Listener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    @Override
    public void addListener(Listener listener) {
        this.listener = listener;
    }
}
