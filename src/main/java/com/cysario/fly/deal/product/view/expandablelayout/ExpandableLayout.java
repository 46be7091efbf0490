/*
 * Lays out its children vertically and clips the height below the first child to a fraction from 0
 * to 1. expand() and collapse() animate that fraction over 300 ms, and every frame goes through
 * setExpansion. setExpansion stores the fraction and state, requests a layout, and notifies the
 * listener. onMeasure then turns the stored fraction into the visible height, so a layout pass
 * after each step is what makes the view grow or shrink.
 */
package com.cysario.fly.deal.product.view.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical layout that shows its first child (the header with the toggle button) and, below it,
 * the rest up to a fraction of their height: expand() and collapse() animate that fraction between
 * 0 and 1 and report each step with the state (COLLAPSED 0, COLLAPSING 1, EXPANDING 2,
 * EXPANDED 3). Starts collapsed.
 */
public class ExpandableLayout extends LinearLayout {

    public interface OnExpansionUpdateListener {
        void onExpansionUpdate(float expansionFraction, int state);
    }

    public static final int COLLAPSED = 0;
    public static final int COLLAPSING = 1;
    public static final int EXPANDING = 2;
    public static final int EXPANDED = 3;

    private float expansion;
    private int state = COLLAPSED;
    private ValueAnimator animator;
    private OnExpansionUpdateListener listener;

    public ExpandableLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Counts a layout that is still opening as expanded, so a toggle made mid-animation reverses
     * the direction of movement.
     */
    public boolean isExpanded() {
        return state == EXPANDING || state == EXPANDED;
    }

    public float getExpansion() {
        return expansion;
    }

    public void expand() {
        animateTo(1f);
    }

    public void collapse() {
        animateTo(0f);
    }

    private void animateTo(final float target) {
        // Cancelling the running animation first keeps two animators from fighting over the
        // fraction; the new one starts from wherever the old one stopped.
        if (animator != null) animator.cancel();
        // Already at the target, so no animation runs: the settled state is reported once, with
        // the target as the fraction.
        if (target == expansion) {
            setExpansion(target, target == 1f ? EXPANDED : COLLAPSED);
            return;
        }
        final int moving = target > expansion ? EXPANDING : COLLAPSING;
        animator = ValueAnimator.ofFloat(expansion, target);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                float value = (Float) a.getAnimatedValue();
                // Only the frame that reaches the target gets EXPANDED or COLLAPSED; every earlier
                // frame reports the moving state chosen above.
                setExpansion(value, value == target ? (target == 1f ? EXPANDED : COLLAPSED) : moving);
            }
        });
        animator.start();
    }

    private void setExpansion(float fraction, int newState) {
        expansion = fraction;
        state = newState;
        requestLayout();
        if (listener != null) listener.onExpansionUpdate(fraction, newState);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The header is the first child's measured height plus the top padding, or 0 when there
        // are no children or the first child is GONE.
        int header = getChildCount() > 0 && getChildAt(0).getVisibility() != View.GONE
                ? getChildAt(0).getMeasuredHeight() + getPaddingTop() : 0;
        int full = getMeasuredHeight();
        // Only the part below the header is scaled. For example, with a full height of 500, a
        // header of 100 and a fraction of 0.5, the height is 100 + round(400 × 0.5) = 300.
        setMeasuredDimension(getMeasuredWidth(), header + Math.round((full - header) * expansion));
    }
}
