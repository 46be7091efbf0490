/*
 * Pull-to-refresh container that lets sideways drags pass through to its children. Once a move
 * strays from the touch-down x by more than the system touch slop, it stops intercepting; every
 * other event goes to SwipeRefreshLayout's own interception.
 */
package com.cysario.fly.deal.channel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomSwipeToRefresh extends SwipeRefreshLayout {

    private float downX;
    private int touchSlop;

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {

        super(context, attrs);
        // Slop is in pixels scaled for screen density, the same unit as the event's x values.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        boolean handledThisInterceptTouchEvent = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = MotionEvent.obtain(event).getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();
                // Example: with slop 16, a touch-down at x=100 and a move to x=120 give dx 20, so
                // the move is not intercepted.
                float dx = Math.abs(currentX - downX);

                // Horizontal drags beyond the touch slop are left to the children
                if (dx > touchSlop) {
                    return handledThisInterceptTouchEvent;
                }
                break;
        }

        return super.onInterceptTouchEvent(event);
    }
}
