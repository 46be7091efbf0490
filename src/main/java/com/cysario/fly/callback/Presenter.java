package com.cysario.fly.callback;

/**
 * A loader that reports to one listener: bindView hands it the listener (callers also name this
 * setCallback or setListener), onAttach starts it.
 */
public interface Presenter<T> {
    void onAttach();

    void bindView(T listener);

    default void setCallback(T callback) {
        bindView(callback);
    }

    default void setListener(T listener) {
        bindView(listener);
    }
}
