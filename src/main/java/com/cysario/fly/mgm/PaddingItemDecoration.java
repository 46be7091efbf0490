/*
 * Adds item offsets in a RecyclerView laid out by a LinearLayoutManager. Each item gets spacing on
 * both sides along the scroll axis, and the last item also gets edgeEnd. The first item gets
 * edgeStart, but in vertical lists only when includeFirstEdge is set. getItemOffsets reads the
 * orientation and reverse flag from the layout manager. Any other manager makes those helpers
 * throw, and the exception is logged with the offsets left at zero.
 */
package com.cysario.fly.mgm;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.utility.LogUtils;
import com.teldebex.e7plife.R;

public class PaddingItemDecoration  extends RecyclerView.ItemDecoration {
	/**
	 * Consulted only for vertical lists. While it is false, the first vertical item gets no
	 * edgeStart, whereas horizontal lists always add it.
	 */
	private boolean includeFirstEdge = false;
	private int spacing;
	private int edgeStart;
	private int edgeEnd;

	public PaddingItemDecoration(int spacing, int edgeStart, int edgeEnd) {
		this.spacing = spacing;
		this.edgeStart = edgeStart;
		this.edgeEnd = edgeEnd;
	}

	public PaddingItemDecoration(Activity activity) {
		Resources resources = activity.getResources();
		// getDimension returns pixels as a float and the cast truncates them; both edges read the
		// same dimension.
		this.spacing = (int) resources.getDimension(R.dimen.paddingItemDecorationDefault);
		this.edgeStart = (int) resources.getDimension(R.dimen.paddingItemDecorationEdge);
		this.edgeEnd = (int) resources.getDimension(R.dimen.paddingItemDecorationEdge);
	}

	private int getOrientation(RecyclerView parent) {
		if (parent.getLayoutManager() instanceof LinearLayoutManager) {
			LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
			return layoutManager.getOrientation();
		} else {
			throw new IllegalStateException("PaddingItemDecoration can only be used with a LinearLayoutManager.");
		}
	}

	private boolean isReverseLayout(RecyclerView parent) {
		if (parent.getLayoutManager() instanceof LinearLayoutManager) {
			LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
			return layoutManager.getReverseLayout();
		} else {
			throw new IllegalStateException("PaddingItemDecoration can only be used with a LinearLayoutManager.");
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		try {
			int itemPosition = parent.getChildAdapterPosition(view);
			// Views without an adapter position keep the zero offsets that super set.
			if (itemPosition == RecyclerView.NO_POSITION) {
				return;
			}
			int orientation = getOrientation(parent);
			int lastItemIndex = state.getItemCount() - 1;
			int left = 0;
			int top = 0;
			int right = 0;
			int bottom = 0;
			// 0: horizontal orientation
			if (orientation == 0) {
				left = spacing;
				right = spacing;
				// Example with 3 items, spacing 8 and edgeStart 16: item 0 gets left 24 and right
				// 8. With a single item lastItemIndex is 0, so that item gets edgeStart only.
				if (itemPosition == 0) {
					left += edgeStart;
				} else if (lastItemIndex > 0 && itemPosition == lastItemIndex) {
					right += edgeEnd;
				}
			} else {
				top = spacing;
				bottom = spacing;
				if (itemPosition == 0) {
					if (includeFirstEdge) {
						top += edgeStart;
					}
				} else if (lastItemIndex > 0 && itemPosition == lastItemIndex) {
					bottom += edgeEnd;
				}
			}
			if (!isReverseLayout(parent)) {
				outRect.set(left, top, right, bottom);
			} else {
				// Reversed lists swap both axes, so the edge padding lands at the visual start and
				// end.
				outRect.set(right, bottom, left, top);
			}
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
	}
}
