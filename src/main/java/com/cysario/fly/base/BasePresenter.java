package com.cysario.fly.base;

/**
 * A presenter whose screen tells it when it is done (closing or destroyed), so that it can release
 * the requests it still holds.
 */
public interface BasePresenter {
    void onComplete();
}
