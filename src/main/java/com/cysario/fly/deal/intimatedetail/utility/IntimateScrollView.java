/*
 * Scroll view that hands gestures to an IntimatePullLayout while scrolled to the top: a downward
 * move or the end of a gesture at scroll position 0 goes to the layout's onTouch instead of
 * scrolling. setPullLayout must be called first; its gesture detector, fed from
 * onInterceptTouchEvent, records lastY on each down and asks for login on a tap above the content.
 */
package com.cysario.fly.deal.intimatedetail.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import androidx.core.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AppLog;

@SuppressLint("NewApi")
public class IntimateScrollView extends ScrollView {

	IntimatePullLayout pullLayout;
	float lastY;
	private GestureDetectorCompat gestureDetector;
	/**
	 * Screen position of the pull layout's content; index 1 is the top edge that taps are compared
	 * against.
	 */
	int[] pullLocation = new int[2];

	public IntimateScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPullLayout(IntimatePullLayout pullLayout, int rfHeight) {
		this.pullLayout = pullLayout;
		this.pullLayout.setHeight(rfHeight);
		this.gestureDetector = new GestureDetectorCompat(FlyApp.getInstance(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent event) {
						lastY = event.getRawY();
						return true;
					}

					@Override
					public boolean onSingleTapUp(MotionEvent event) {
						// a tap above the content area asks the user to log in
						if (event.getRawY() < pullLocation[1]) {
							if (IntimateScrollView.this.pullLayout.getToLoginListener() != null) {
								IntimateScrollView.this.pullLayout.getToLoginListener().toLogin();
							}
						}
						return super.onSingleTapUp(event);
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consume = false;
		if (pullLayout == null) {
			consume = super.onTouchEvent(event);
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				if (getScrollY() == 0) {
					// A move below lastY is a pull; returning without super keeps the view from
					// scrolling, while other moves update lastY so a later pull is measured from
					// the newest point.
					if (lastY < event.getRawY()) {
						pullLayout.onTouch(pullLayout, event);
						return consume;
					} else {
						lastY = event.getRawY();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				// Ends of gestures at the top go to the pull layout so it can start its task.
				if (getScrollY() == 0) {
					pullLayout.onTouch(pullLayout, event);
					return consume;
				}
				break;
			}
			consume = super.onTouchEvent(event);
		}

		return consume;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			if (pullLayout.getChildCount() > 0) {
				LinearLayout contentLayout = (LinearLayout) pullLayout
						.getChildAt(1);
				// Re-read on every intercepted event because the content moves as the header
				// margin changes.
				pullLocation = new int[2];
				contentLayout.getLocationOnScreen(pullLocation);

				this.gestureDetector.onTouchEvent(event);
			}
		} catch (Exception e) {
			AppLog.logException(e);
		}

		return super.onInterceptTouchEvent(event);
	}
}
