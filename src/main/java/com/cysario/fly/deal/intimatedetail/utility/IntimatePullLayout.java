/*
 * Vertical container that keeps an inflated header above its content child and reveals the header
 * as the content is dragged down from its top. The header is parked out of view by a negative top
 * margin equal to its height. onTouch, reached through the content's touch listener or
 * IntimateScrollView, sets that margin from half the drag, fires the login listener once at
 * pullThreshold, and on release starts RefreshTask or LoadTask by state. onLayout must run before
 * any touch, since it sets headerParams and contentLayout.
 */
package com.cysario.fly.deal.intimatedetail.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.teldebex.e7plife.R;

public class IntimatePullLayout extends LinearLayout implements
		View.OnTouchListener {
	View header;
	ViewGroup.MarginLayoutParams headerParams;

	PullRefreshListener refreshListener;
	OnLoginListener loginListener;

	private boolean ableToPull;
	/**
	 * Suffix of the preference key "updated_at" that refresh() writes; it stays -1 until
	 * setOnRefreshListener sets it.
	 */
	private int refreshId = -1;

	int hiddenTopMargin;
	/**
	 * Values used here: 0 while the header is not yet fully shown, 1 once it is, 3 after
	 * refresh(); 2 is never set here, but while it holds, onTouch leaves state unchanged.
	 */
	int state = 3;
	private int lastState = state;
	int pullThreshold = 700;
	private int touchSlop;
	private float startY;
	private boolean laidOut;
	private LinearLayout contentLayout;
	private boolean loggedIn = false;
	private long loginDownTime = -1L;
	private SharedPreferences preferences;

	public IntimatePullLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.header = LayoutInflater.from(context).inflate(
				R.layout.intimate_pull_layout, null, true);
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		this.setOrientation(VERTICAL);
		this.addView(header, 0);
	}

	public void setHeight(int rfHeight) {
		// Scales the login threshold to the given height, e.g. 960 gives (int) 365.0000064 = 365.
		pullThreshold = (int) (rfHeight * 0.38020834F);
	}

	public void setIsLogin(boolean login) {
		loggedIn = login;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs once, on the first layout that reports a change, when the header's height is known.
		if (changed && !laidOut) {
			hiddenTopMargin = -header.getHeight();
			headerParams = (ViewGroup.MarginLayoutParams) header
					.getLayoutParams();
			headerParams.topMargin = hiddenTopMargin;
			// Child 1 is the content because the constructor inserted the header at index 0.
			contentLayout = ((LinearLayout) getChildAt(1));
			contentLayout.setOnTouchListener(this);
			laidOut = true;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consume = false;
		// Runs before the action switch, so a move that reaches the content's top also resets
		// startY.
		setIsAbleToPull(event);

		if (ableToPull) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				int diff = (int) (event.getRawY() - startY);
				if (diff >= pullThreshold) {
					// pulled far enough: ask the user to log in once
					if (loginListener != null && !loggedIn) {
						// Set before toLogin so no later move, in this gesture or a later one,
						// triggers it again until setIsLogin(false).
						loggedIn = true;
						loginDownTime = event.getDownTime();
						loginListener.toLogin();
						diff = pullThreshold;
					}
					// Past the threshold the header stays where the last smaller move put it.
					return consume;
				}
				// Moves shorter than the touch slop, upward drags included, leave the header
				// alone.
				if (diff <= 0 && headerParams.topMargin <= hiddenTopMargin || diff < touchSlop) {
					return consume;
				}
				// State is judged from the previous move's margin: with a 200 px header, a 300 px
				// drag sets -50, the next move keeps state 0 even if it sets 50, and the move
				// after gives 1.
				if (state != 2) {
					if (headerParams.topMargin > 0) { // header fully revealed
						state = 1;
					} else {
						state = 0;
					}
				}

				if(loginListener != null)
					loginListener.onPull(pullThreshold, diff);
				
				if(refreshListener != null)
					refreshListener.onPull(pullThreshold, diff);
				
				// The header follows at half the finger's speed: diff 300 with hiddenTopMargin
				// -200 gives -50.
				headerParams.topMargin = (diff / 2)
						+ hiddenTopMargin;
				header.setLayoutParams(headerParams);
				break;
			default:
				// Up, cancel and other actions end the pull. No task starts if a login was
				// triggered during this gesture, because that records the gesture's down time.
				if (event.getDownTime() != loginDownTime) {
					if (state == 1) {
						(new RefreshTask(this)).execute();
					} else if (state == 0) {
						(new LoadTask(this)).execute();
					}
				}
				return consume;
			}

			// Reached only by downs and handled moves; the content drops pressed and focus state
			// so the drag does not act as a press.
			contentLayout.setPressed(false);
			contentLayout.setFocusable(false);
			contentLayout.setFocusableInTouchMode(false);
			lastState = state;
			consume = true;
}

return consume;
}

public void setOnRefreshListener(PullRefreshListener listener, int refreshId) {
	refreshListener = listener;
	this.refreshId = refreshId;
}

public void setOnLoginListener(OnLoginListener listener) {
	loginListener = listener;
}

public void refresh() {
	state = 3;
	preferences.edit()
		.putLong("updated_at" + refreshId, System.currentTimeMillis())
		.apply();
	(new LoadTask(this)).execute();
}

public void resetPosition() {
	// hide the header again
	if (headerParams != null) {
		headerParams.topMargin = hiddenTopMargin;
		header.setLayoutParams(headerParams);
	}
}

private void setIsAbleToPull(MotionEvent event) {
	// Needs onLayout to have set contentLayout and headerParams.
	View firstChild = contentLayout.getChildAt(0);
	if (firstChild != null) {
		// Pulling is allowed only while the first child sits at the top; startY resets on that
		// transition so the drag is measured from where the top was reached.
		if (firstChild.getTop() == 0) {
			if (!ableToPull) {
				startY = event.getRawY();
			}
			ableToPull = true;
		} else {
			if (headerParams.topMargin != hiddenTopMargin) {
				headerParams.topMargin = hiddenTopMargin;
				header.setLayoutParams(headerParams);
			}

			ableToPull = false;
		}
	} else {
		// Empty content can always be pulled.
		ableToPull = true;
	}
}

/**
 * Moves the header as LoadTask and RefreshTask slide it, and tells the refresh listener the pull
 * that margin stands for (the inverse of onTouch's diff / 2 + hiddenTopMargin): 0 once hidden.
 */
final void slideHeader(int topMargin) {
	headerParams.topMargin = topMargin;
	header.setLayoutParams(headerParams);
	// E.g. hiddenTopMargin -200 and topMargin -50 report a pull of 300.
	if (refreshListener != null)
		refreshListener.onPull(pullThreshold, (topMargin - hiddenTopMargin) * 2);
}

/**
 * Blocks the calling thread; an interrupt is printed and swallowed after Thread.sleep has cleared
 * the interrupt flag.
 */
final void sleepMillis(int sleepms) {
	try {
		Thread.sleep(sleepms);
	} catch (InterruptedException ie) {
		ie.printStackTrace();
	}
}

public OnLoginListener getToLoginListener(){
	
	return loginListener;
}
}
