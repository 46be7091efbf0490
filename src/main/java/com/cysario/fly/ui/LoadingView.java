package com.cysario.fly.ui;

/**
 * A screen that shows a progress dialog while it loads: showProgress with its text (empty: the
 * wait message) and whether the user may cancel it, hideProgress to close it.
 */
public interface LoadingView {
    void showProgress(String loadingText, boolean cancelable);

    void hideProgress();
}
