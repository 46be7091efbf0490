/*
 * AppBarLayout behavior that remembers the direction of the last nested pre-scroll and adjusts
 * nested flings to it. It forces the sign of the fling velocity to match that direction. For a
 * RecyclerView flung with negative velocity, it marks the fling consumed once the first visible
 * item is past adapter position 3.
 */
package com.cysario.fly.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

public final class FlingBehavior extends AppBarLayout.Behavior {

    private boolean scrollingDown;

    public FlingBehavior() {
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(final CoordinatorLayout coordinatorLayout,
                                 final AppBarLayout child, final View target,
                                 float velocityX, float velocityY, final boolean consumed) {
        // align the fling direction with the last scroll direction
        if ((velocityY > 0 && !this.scrollingDown) || (velocityY < 0 && this.scrollingDown)) {
            velocityY = velocityY * -1;
        }
        boolean shouldConsume = consumed;
        // Example: a negative fling with adapter position 5 at the top passes consumed as true; at
        // position 2 it passes false, even if the caller passed true.
        if (target instanceof RecyclerView && velocityY < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            final View firstChild = recyclerView.getChildAt(0);
            final int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
            shouldConsume = childAdapterPosition > 3;
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY,
                shouldConsume);
    }

    @Override
    public void onNestedPreScroll(final CoordinatorLayout coordinatorLayout,
                                  final AppBarLayout child, final View target, final int dx, final int dy,
                                  final int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // Positive dy counts as scrolling down; zero or negative dy counts as not scrolling down.
        this.scrollingDown = dy > 0;
    }
}
