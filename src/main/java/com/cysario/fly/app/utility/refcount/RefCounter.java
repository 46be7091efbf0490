/*
 * Counts outstanding acquisitions with an AtomicInteger and calls the registered OnEmptyListener
 * when a release brings the count back to zero. acquire only increments. release decrements,
 * notifies on zero and throws once the count goes negative.
 */
package com.cysario.fly.app.utility.refcount;

import base.counter.callback.OnEmptyListener;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 提供一個泛用型的Reference Counter
 * 基本上只有提供acquire和release
 * 當count==0，就會呼叫複寫的onEmpty
 * 使用之前記得設定name
 */
public final class RefCounter {
    //region member
    private final AtomicInteger count = new AtomicInteger(0);
    private volatile OnEmptyListener listener;
    //endregion

    public RefCounter(String name) {
        Objects.requireNonNull(name);
    }

    public void release() {
        final int countNow = count.decrementAndGet();
        if (countNow == 0 && listener != null) {
            listener.onEmpty();
        }
        // A release without a matching acquire leaves the count at -1 and throws; the decrement is
        // not undone, so later calls see the lowered value.
        if (countNow < 0) {
            throw new IllegalArgumentException("Counter has been corrupted!");
        }
    }

    public void acquire() {
        count.getAndIncrement();
    }

    public void setOnEmptyListener(OnEmptyListener listener) {
        this.listener = listener;
    }
}
