/*
 * Holds at most one listener: subscribe replaces any earlier one, and unsubscribe clears it only
 * when given that same instance.
 */
package com.cysario.fly.shinkong.model;

public class SingleListenerSubscribable implements Subscribable {

    private Listener mListener;

    @Override
    public void unsubscribe(final Listener listener) {
        if (mListener == listener) {
            mListener = null;
        }
    }

    @Override
    public void subscribe(final Listener listener) {
        mListener = listener;
    }

}
