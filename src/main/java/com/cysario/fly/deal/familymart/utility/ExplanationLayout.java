/*
 * A vertical layout that puts a pull header above its content child and lets a drag on that
 * content resize a map and slide the header. setMapLayout and setHeight supply the views and the
 * extra height before touches arrive. onLayout then hides the header once, by giving it a negative
 * top margin equal to its height. onTouch grows or shrinks the map by half the drag distance. A
 * release past the threshold, or a tap, calls toggle, which flips the expanded flag and starts a
 * task that drives moveTo.
 */
package com.cysario.fly.deal.familymart.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.teldebex.e7plife.R;

@SuppressLint("ClickableViewAccessibility")
public class ExplanationLayout extends LinearLayout implements
		View.OnTouchListener {

	private SharedPreferences preferences;
	private int headerOffset;
	private boolean initialized;
	/**
	 * Drag state: 3 is set at start and by markUpdated, 2 freezes dragging, 1 means the drag
	 * passed its threshold so release toggles, and 0 is any other case.
	 */
	int state = 3;
	View headerView;
	MarginLayoutParams headerParams;
	private LinearLayout contentLayout;
	private float touchStartY;
	private int touchSlop;
	OnRefreshListener refreshListener;
	private int refreshId = -1;
	private int totalHeight;
	private int lastState = state;
	Boolean expanded = true;
	int mapHeight;
	/**
	 * Set by setHeight, then reduced by the content child's height in onLayout.
	 */
	int expandHeight;
	RelativeLayout mapLayout;
	RelativeLayout.LayoutParams mapParams;
	private LinearLayout.LayoutParams listParams;
	private ListView listView;

	public ExplanationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		headerView = LayoutInflater.from(context).inflate(
				R.layout.intimate_pull_layout, null, true);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOrientation(VERTICAL);
		addView(headerView, 0);
	}

	public void setMapLayout(RelativeLayout mapLayout, ListView listView,
			LinearLayout.LayoutParams listParams) {
		this.mapLayout = mapLayout;
		this.listView = listView;
		this.listParams = listParams;
		this.mapHeight = this.mapLayout.getLayoutParams().height;
		// Uses expandHeight as it is at this call, so setHeight must run first for the sum to
		// include it.
		this.totalHeight = mapHeight + expandHeight;
		this.mapParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
	
	public Boolean getState() {
		
		return expanded;
		
	}

	public void setHeight(int height) {
		this.expandHeight = height;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed && !initialized) {
			// A negative margin equal to the header's height, e.g. 40 px high gives -40, pushes it
			// just above the visible area.
			headerOffset = -headerView.getHeight();
			headerParams = (MarginLayoutParams) headerView.getLayoutParams();
			headerParams.topMargin = headerOffset;
			// Child 0 is the header added in the constructor, so index 1 is the first child
			// declared in XML.
			contentLayout = (LinearLayout) getChildAt(1);
			contentLayout.setOnTouchListener(this);
			initialized = true;
			// Runs only once with the initialized flag, so the subtraction is not repeated on
			// later layouts.
			expandHeight -= contentLayout.getHeight();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		int top_ = 0;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartY = event.getRawY();
			// Restores the list's own layout params at the start of every gesture.
			listView.setLayoutParams(listParams);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves shorter than the touch slop, or in the wrong direction, are not consumed
			if (expanded) {
				top_ = (int) (event.getRawY() - touchStartY);
				if (!(top_ > 0 && top_ >= touchSlop))
					return false;
			} else {
				top_ = (int) (event.getRawY() - touchStartY) * -1;
				// While collapsed only upward drags count, and they must stay below twice
				// expandHeight.
				if (!(top_ < expandHeight * 2 && top_ >= touchSlop))
					return false;
			}

			if (state == 2) {
				break;
			}

			if (expanded) {
				if (headerParams.topMargin > 0) {
					state = 1;
				} else {
					state = 0;
				}
				// Half the drag moves the header, e.g. offset -40 and a 100 px pull give margin
				// 10, and the map grows by the same amount.
				headerParams.topMargin = headerOffset + (top_ / 2);
				headerView.setLayoutParams(headerParams);
				mapParams.height = mapHeight + headerOffset + (top_ / 2);
				mapLayout.setLayoutParams(mapParams);
			} else {
				if (headerParams.topMargin < expandHeight) {
					state = 1;
				} else {
					state = 0;
				}
				// Mirrors the expanded branch, measured down from expandHeight as the upward drag
				// grows.
				headerParams.topMargin = expandHeight - (headerOffset + (top_ / 2));
				headerView.setLayoutParams(headerParams);
				mapParams.height = mapHeight + expandHeight - (headerOffset + (top_ / 2));
				mapLayout.setLayoutParams(mapParams);
			}
			break;
		default:
			// Covers ACTION_UP, ACTION_CANCEL and any other action that is neither down nor move.
			if (state == 1) {
				this.toggle();
				state = 0;
			}
			top_ = (int) (event.getRawY() - touchStartY);
			// Treat an almost stationary release as a tap
			if (top_ < 5 && top_ > -5) {
				this.toggle();
			}
			break;
		}
		contentLayout.setPressed(false);
		contentLayout.setFocusable(false);
		contentLayout.setFocusableInTouchMode(false);
		// Every handled event returns true, so the content child does not get the touch as a
		// normal click.
		this.lastState = state;
		return true;
	}

	public void toggle() {
		// The flag changes before the task starts, so getState already reports the new value while
		// the task runs.
		if(expanded){
			expanded = false;
			new ExpandTask(this).execute();
		}else{
			expanded = true;
			new CollapseTask(this).execute();
		}
	}

	public void setOnRefreshListener(OnRefreshListener listener, int id) {
		this.refreshListener = listener;
		this.refreshId = id;
	}

	public void markUpdated() {
		state = 3;
		// Keyed by the listener id, so with no listener set the key ends in -1.
		preferences.edit().putLong("updated_at" + refreshId, System.currentTimeMillis()).apply();
	}

	/** Sets the map's height, and the pull header with it, for ExpandTask and CollapseTask. */
	final void moveTo(int height) {
		if (mapParams == null || headerParams == null) return;
		mapParams.height = height;
		mapLayout.setLayoutParams(mapParams);
		// The header follows the map: at height equal to mapHeight it returns to headerOffset and
		// is hidden, and each extra pixel lowers it by one.
		headerParams.topMargin = headerOffset + height - mapHeight;
		headerView.setLayoutParams(headerParams);
	}

	final void pause(int time) {
		try {
			// Blocks the calling thread, and an interruption is swallowed, so the sleep just ends
			// early.
			Thread.sleep(time);
		} catch (InterruptedException e) {
		}
	}

}
