package com.cysario.fly.deal;

import android.widget.AbsListView;

/** Told of a list's scroll state changes by ScrollToTopListener, which handles the scrolling itself. */
public interface OnScrollStateListener {
    void onScrollStateChanged(AbsListView view, int scrollState);
}
