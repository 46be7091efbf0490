/*
 * Keeps a LinearLayout's height at five ninths of its measured width, whatever height the parent
 * offers.
 */
package com.cysario.fly.myrfcard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class RFCardsCustomLayout extends LinearLayout{
	public RFCardsCustomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RFCardsCustomLayout(Context context) {
		super(context);
	}
	
	// Keeps the height at 5/9 of the measured width
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));

		int childWidthSize = getMeasuredWidth();
		int childHeightSize = getMeasuredHeight();

		// For a width of 540 the height is 300. Integer division truncates, so a width of 1000
		// gives 555.
		childHeightSize = childWidthSize * 5 / 9;

		heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(childHeightSize,
				View.MeasureSpec.EXACTLY);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}
}
