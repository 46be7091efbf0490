/*
 * Hides the attached view while nested content scrolls forward and shows it again when the scroll
 * reverses, acting as a CoordinatorLayout behavior.
 */
package com.cysario.fly.deal.product.productcontent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class FloatingTabBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    public FloatingTabBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int axes) {
        // Accepting every nested scroll, on any axis, makes each pre-scroll reach the handler
        // below.
        return true;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed) {
        // A zero dy also hides the view; nothing is written to consumed, so the whole scroll still
        // reaches the target.
        if (dy >= 0 && child.getVisibility() == View.VISIBLE) {
            child.setVisibility(View.GONE);
        } else if (dy < 0 && child.getVisibility() == View.GONE) {
            child.setVisibility(View.VISIBLE);
        }
    }
}
