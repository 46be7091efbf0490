package com.teldebex.e7plife.widget;

/**
 * Hears a MyScrollView's scroll position change: the new and the old offsets.
 */
public interface ScrollViewListener {
    void onScrollChanged(int x, int y, int oldx, int oldy);
}
