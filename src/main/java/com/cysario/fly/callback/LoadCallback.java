package com.cysario.fly.callback;

/**
 * Hears how one load ended: onSuccess with the loaded data, or onFailure.
 */
public interface LoadCallback<T> {
    void onSuccess(T result);

    void onFailure();
}
