/*
 * Draws a divider drawable after each visible child of a RecyclerView that uses a
 * LinearLayoutManager, on top of the children because it draws in onDrawOver. The divider's
 * thickness is the drawable's intrinsic size, and its length spans the list's padded width or
 * height. No item offsets are added, so the divider appears in whatever space the child's margin
 * leaves.
 */
package com.cysario.fly.membershipcard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PaddingItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public PaddingItemDecoration(final Context context, final int resId) {
        divider = ContextCompat.getDrawable(context, resId);
    }

    /**
     * Any other layout manager, or none, raises IllegalStateException on each draw pass.
     */
    private int getOrientation(final RecyclerView parent) {
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            return layoutManager.getOrientation();
        } else {
            throw new IllegalStateException("PaddingItemDecoration can only be used with a LinearLayoutManager.");
        }
    }

    @Override
    public void onDrawOver(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
        int orientation = getOrientation(parent);
        final int childCount = parent.getChildCount();
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // A vertical strip starting just past the child's right margin, as wide as the
                // drawable's intrinsic width.
                final int left = child.getRight() + params.rightMargin;
                final int right = left + divider.getIntrinsicWidth();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        } else {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Example: a child with bottom 300 and bottomMargin 8, with a 2 px tall drawable,
                // gets bounds from top 308 to bottom 310 across the padded width.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
