package com.cysario.fly.callback;

/**
 * A view that shows a progress dialog while work runs: onResult shows it with the message
 * (cancelable or not), onCancel closes it.
 */
public interface ResultListener {
    void onResult(String message, boolean cancelable);

    void onCancel();
}
