/*
 * Extends ScrollView to report every scroll position change to an optional listener. It only
 * intercepts a touch event when ScrollView would intercept it and the gesture detector also
 * consumes it.
 */
package com.teldebex.e7plife.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    private ScrollViewListener scrollListener;

	private GestureDetector gestureDetector;

	public MyScrollView(Context context) {
    	this(context, null);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

		// In the layout editor preview no gesture detector is built.
		if (isInEditMode()) {
			gestureDetector = null;
		} else {
			gestureDetector = new GestureDetector(new ScrollGestureListener(this));
		}
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

		if (isInEditMode()) {
			gestureDetector = null;
		} else {
			gestureDetector = new GestureDetector(new ScrollGestureListener(this));
		}
    }

	public void setOnScrollViewListener(ScrollViewListener scrollListener) {
    	this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
    	super.onScrollChanged(x, y, oldx, oldy);
    	// A listener is optional, and without one the scroll change only goes to the superclass.
    	if (scrollListener != null) {
    		scrollListener.onScrollChanged(x, y, oldx, oldy);
    	}
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Because of short-circuit evaluation, the detector only sees events the superclass
		// already chose to intercept.
		return super.onInterceptTouchEvent(e) && gestureDetector.onTouchEvent(e);
	}
}
