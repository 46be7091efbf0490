package com.teldebex.e7plife.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Lets a MyScrollView take over a touch only for a mostly vertical drag, so horizontal swipes
 * reach the views inside it.
 */
public class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final MyScrollView scrollView;

    public ScrollGestureListener(MyScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return scrollView.isEnabled() && Math.abs(distanceY) > Math.abs(distanceX);
    }
}
