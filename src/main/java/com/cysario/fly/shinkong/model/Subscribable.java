/*
 * Contract for attaching and detaching a Listener, an empty marker interface.
 */
package com.cysario.fly.shinkong.model;

public interface Subscribable {

    void subscribe(Listener listener);

    void unsubscribe(Listener listener);

    interface Listener {
    }

}
