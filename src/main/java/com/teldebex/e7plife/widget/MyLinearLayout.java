package com.teldebex.e7plife.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Hashtable;

/**
 * Places children left to right in rows and wraps when one would reach the width; bounds found in
 * onMeasure are cached per child and applied in onLayout.
 */
public class MyLinearLayout extends LinearLayout {
	private int spacing = 3;
	// Key is to store information of the children of this layout.
	// We store the Child bound into this dictionary at onMeasure,
	// so that we can retrieve it at onLayout
	private Hashtable<View,ChildBounds> childBounds = new Hashtable<View,ChildBounds>();

	public MyLinearLayout(android.content.Context context) {
		super(context);
	}

	public MyLinearLayout(Context context, int attrs, int defStyle) {
		super(context);
	}

	public MyLinearLayout(Context context, AttributeSet attribute) {
		super(context, attribute);
	}
	   
	private int curLeft;
	private int curRight;
	private int curTop;
	private int curBottom;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int count = getChildCount();
		int rowMove=0;
		curLeft=0;curRight=0;curTop=0;curBottom=0;
		int preCurTop=0;
		int preRowMove=0;
		int rowHeight=0;

		for (int i=0; i < count; i++) { // scan each child
			View child = getChildAt(i);
			// A 0 spec is UNSPECIFIED, so each child takes its own preferred size whatever the
			// parent width.
			child.measure(0, 0);
			int childHeight = child.getMeasuredHeight();
			int childWidth = child.getMeasuredWidth();
			ChildBounds cb = new ChildBounds();
			// i - preRowMove is the child's place within the current row.
			curLeft = computeChildLeft(i-preRowMove,i);
			// wrap to a new row when the child does not fit
			if (curLeft+childWidth>=width) {
				curTop = preCurTop+spacing+rowHeight;
				rowHeight = 0;
				curLeft=getPaddingLeft();
				rowMove = i;
			}
			rowHeight = Math.max(rowHeight, childHeight);
			curRight = curLeft+child.getMeasuredWidth();
			curBottom = curTop+spacing+child.getMeasuredHeight();
			cb.left = curLeft;
			cb.top = curTop+spacing;
			cb.right = curRight;
			cb.bottom = curBottom;
			childBounds.put(child,cb);
			preCurTop=curTop;
			preRowMove=rowMove;
		} // end of for
		// Height is the bottom of the last child; with no children it is 0.
		setMeasuredDimension(width, curBottom);
	} // end of onMeasure

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Children added without params get 1 x 1 pixel params.
		return new LayoutParams(1, 1);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		// lay out children in current bounds
		for (int i=0; i < count; i++) {
			final View child = getChildAt(i);
			// fit in the bound: we use the left,top,right and bottom
			ChildBounds cb = childBounds.get(child);
			// Children added since the last measure have no bounds yet and are only logged.
			if (cb!=null)
				child.layout(cb.left,cb.top, cb.right, cb.bottom);
			else
				Log.i("MyLinearLayout", "error");
		} // end of for
	}  // end of onLayout

	/**
	 * Left edge is padding-left plus, for each of the lineNo preceding children, its width plus 2
	 * * spacing. With padding 0, spacing 3 and widths 40 and 50 before it: 40 + 6 + 50 + 6 = 102.
	 * Those children must already be measured.
	 */
	public int computeChildLeft(int lineNo,int id){
		if (lineNo>0) {
			return computeChildLeft(lineNo-1,id-1) + getChildAt(id - 1).getMeasuredWidth()+spacing*2;
		} else{
			return getPaddingLeft();
		}
	}

    /**
     * Bound for each child
     *
     */
    class ChildBounds {
            private int left;
            private int top;
            private int right;
            private int bottom;
    } // end of class ChildBounds
}
