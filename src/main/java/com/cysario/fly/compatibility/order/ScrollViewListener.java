package com.cysario.fly.compatibility.order;

import android.view.View;

/**
 * OrderDetailActivity's scroll listener: once the body has scrolled past the top of the store
 * section, the "go top" bar (llv_top_title, whose tap scrolls back to that section) shows; above it,
 * the bar hides.
 */
class ScrollViewListener implements com.teldebex.e7plife.widget.ScrollViewListener {

    private final OrderDetailActivity activity;

    ScrollViewListener(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {
        if (activity.topTitleLayout == null || activity.storeView == null) {
            return;
        }
        boolean past = activity.storeView.getVisibility() == View.VISIBLE
                && y > activity.getTopInScroll(activity.storeView);
        activity.topTitleLayout.setVisibility(past ? View.VISIBLE : View.GONE);
    }
}
