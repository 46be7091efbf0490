package com.cysario.fly.callback;

/**
 * Something that holds a pending request or a listener and lets go of it when its screen ends.
 */
public interface Releasable {
    /** Nothing to let go of unless the class holds something. */
    default void release() {
    }
}
