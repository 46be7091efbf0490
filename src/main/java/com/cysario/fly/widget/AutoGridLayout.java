/*
 * A LinearLayout that, with the grid enabled, places children one after another in rows and wraps
 * to a new row when the next child would not fit the available width. onMeasure measures each
 * child at its natural size, works out its left, top, right and bottom edges, and stores them in
 * childBounds. onLayout only applies those stored bounds, so it depends on the measure pass before
 * it. Start or left gravity fills each row from the left edge; end or right gravity fills it from
 * the right edge. With the grid disabled, every overridden method defers to LinearLayout.
 */
package com.cysario.fly.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.cysario.fly.app.utility.LogUtils;
import com.teldebex.e7plife.R;

import java.util.Hashtable;

/**
 * 可根據其子項目的數量與寬度排成一或多列的線性排列容器
 */
public class AutoGridLayout extends LinearLayout {

    /**
     * Edges of one child as computed by onMeasure, in this layout's coordinates.
     */
    private class ChildBounds {

        int left;
        int top;
        int right;
        int bottom;
    }

    private boolean gridEnabled = true;
    private int horizontalSpacing = 3;
    private int verticalSpacing = 3;
    /**
     * Keyed by child view. Each measure pass clears and refills the entries.
     */
    private Hashtable<View, ChildBounds> childBounds = new Hashtable<>();
    /**
     * This field has no initializer, so a value stored by setGravity while the LinearLayout
     * constructor runs is kept after super() returns.
     */
    protected int gravity;

    public AutoGridLayout(final Context context) {
        this(context, null);
    }

    public AutoGridLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoGridLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Without a gravity attribute setGravity is never called, so default to START | TOP.
        if (this.gravity == 0) this.gravity = Gravity.START | Gravity.TOP;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.autoGridLayout, defStyle, 0);
        // Attribute indexes follow R.styleable.autoGridLayout: 2 switches the grid on or off, 0
        // and 1 give the spacings. The current field values act as defaults.
        this.gridEnabled = a.getBoolean(2, this.gridEnabled);
        this.horizontalSpacing = a.getDimensionPixelSize(0, this.horizontalSpacing);
        this.verticalSpacing = a.getDimensionPixelSize(1, this.verticalSpacing);
        this.setContentDescription("AutoGridLayout");
        a.recycle();
    }

    /**
     * Recursively sums the widths of the count children just before currentIndex, each followed by
     * horizontalSpacing, and adds the edge padding from getAdjustPadding at the base case. Example
     * with left padding 10, spacing 3 and two earlier children of widths 50 and 60 in the row: 10
     * + 50 + 3 + 60 + 3 = 126, where the next child starts. The recursion depth equals count.
     */
    private int measureRowWidth(int count, int currentIndex) {
        int width = 0;
        if (count > 0) {
            width = measureRowWidth(count - 1, currentIndex - 1)
                    + getChildAt(currentIndex - 1).getMeasuredWidth()
                    + this.horizontalSpacing;
            return width;
        } else {
            return getAdjustPadding();
        }
    }

    /**
     * Picks the padding a row offset starts from. In horizontal orientation it is the right
     * padding for right or end gravity and the left padding otherwise; in vertical orientation it
     * chooses between top and bottom padding.
     */
    private int getAdjustPadding() {
        int absoluteGravity = this.gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
        if (this.getOrientation() == LinearLayout.HORIZONTAL) {
            if (absoluteGravity == Gravity.RIGHT || absoluteGravity == Gravity.END) {
                return getPaddingRight();
            } else {
                return getPaddingLeft();
            }
        } else {
            if (absoluteGravity == Gravity.BOTTOM) {
                return getPaddingTop();
            } else {
                return getPaddingBottom();
            }
        }
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        if (!this.gridEnabled) return super.generateDefaultLayoutParams();

        // In grid mode, children added without params get 1 by 1 pixel params; onMeasure measures
        // children with an unspecified spec, so these params do not set their size.
        return new LinearLayout.LayoutParams(1, 1);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!this.gridEnabled) {
            super.onLayout(changed, l, t, r, b);
            return;
        }

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // A child with no stored bounds is logged and not laid out in this pass.
            ChildBounds cb = this.childBounds.get(child);
            if (cb != null) {
                child.layout(cb.left, cb.top, cb.right, cb.bottom);
            } else {
                LogUtils.logAndRecordError("error, no position");
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!this.gridEnabled) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Clearing first drops the bounds of removed children, so the map holds only children of
        // this pass.
        this.childBounds.clear();

        // Holds the size from widthMeasureSpec; it is the width rows wrap against and the width
        // reported at the end.
        int heightMeasure = MeasureSpec.getSize(widthMeasureSpec);

        int childCount = getChildCount();

        int startColumn = 0;
        int startRow = 0;
        int endColumn = 0;
        int endRow = 0;
        // lastRowAt is the index of the first child in the current row; rowHeight is the tallest
        // child seen in that row so far.
        int lastRowAt = 0;
        int lastRowTop = 0;
        int rowHeight = 0;

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // A spec of 0 means UNSPECIFIED with size 0, so each child reports its natural size
            // whatever its layout params.
            child.measure(0, 0);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            ChildBounds cb = new ChildBounds();
            int absoluteGravity = this.gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
            switch (absoluteGravity) {
                case Gravity.LEFT:
                case Gravity.START:
                    // The start column is the summed width of the earlier children in this row
                    // plus padding; i - lastRowAt is how many of them there are.
                    startColumn = measureRowWidth(i - lastRowAt, i);

                    // Wrap when the child plus the right padding would reach the width. The new
                    // row starts the previous row's tallest height plus verticalSpacing below
                    // that row's top.
                    if (startColumn + width + paddingRight >= heightMeasure) {
                        // Example: width 300, right padding 10, start column 126 and child width
                        // 170 give 126 + 170 + 10 = 306, which is at least 300, so this child
                        // opens a new row at the left padding and becomes the first child later
                        // rows are measured from.
                        startRow = lastRowTop + rowHeight + this.verticalSpacing;
                        rowHeight = 0;
                        startColumn = paddingLeft;
                        lastRowAt = i;
                    }
                    endColumn = startColumn + width;
                    break;

                case Gravity.RIGHT:
                case Gravity.END:
                    // Mirrors the start case from the right edge: the child's right edge sits the
                    // row's summed width in from the available width. A wrap happens when the
                    // child's left edge would cross the left padding, and the new row then ends at
                    // the right padding.
                    endColumn = heightMeasure - measureRowWidth(i - lastRowAt, i);

                    if ((endColumn - width - paddingLeft) < 0) {
                        startRow = lastRowTop + rowHeight + this.verticalSpacing;
                        rowHeight = 0;
                        endColumn = heightMeasure - paddingRight;
                        lastRowAt = i;
                    }
                    startColumn = endColumn - width;
                    break;

                default:
                    break;
            }
            // Children are top-aligned within a row; rowHeight keeps the tallest one so the next
            // row clears every child in this one.
            endRow = startRow + child.getMeasuredHeight();
            rowHeight = Math.max(rowHeight, height);

            cb.left = startColumn;
            cb.top = startRow;
            cb.right = endColumn;
            cb.bottom = endRow;

            this.childBounds.put(child, cb);

            // Keeps the top of the current row; a wrap adds that row's tallest height.
            lastRowTop = startRow;
        }

        // The reported height is the bottom of the last child placed, or 0 with no children; the
        // width is the full spec size.
        setMeasuredDimension(heightMeasure, endRow);

    }

    /**
     * The gravity is passed to LinearLayout unchanged, but the stored copy gets START when it has
     * no horizontal bits and TOP when it has no vertical bits. So a purely vertical gravity still
     * places rows from the start edge.
     */
    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity);

        int absoluteGravity = gravity;
        if ((absoluteGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
            absoluteGravity |= Gravity.START;
        }
        if ((absoluteGravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            absoluteGravity |= Gravity.TOP;
        }
        this.gravity = absoluteGravity;
    }
}
