/*
 * Exposes one process-wide RefCounter through static acquire and release methods that simply
 * forward to it.
 */
package com.cysario.fly.app.utility.refcount;

public class GlobalRefCounter {
    private static RefCounter globalCounter = new RefCounter("GLOBAL");

    public static void release() {
        globalCounter.release();
    }

    public static void acquire() {
        globalCounter.acquire();
    }
}
