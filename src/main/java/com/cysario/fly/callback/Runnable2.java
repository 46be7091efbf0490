package com.cysario.fly.callback;

/**
 * A presenter's end: its view calls onComplete when it is destroyed, so pending work stops.
 */
public interface Runnable2 {
    /** Nothing to stop unless the implementer holds work (CommunicatePresenterImpl, CrmMessageSender hold none). */
    default void onComplete() {
    }
}
