package com.cysario.fly.deal;

import android.view.View;
import android.widget.AbsListView;

/**
 * Shows the list's back-to-top button once the first row has scrolled away, hides it at the top,
 * and hands scroll state changes on to an optional listener.
 */
public class ScrollToTopListener implements AbsListView.OnScrollListener {
    private final View topButton;
    private OnScrollStateListener stateListener;

    public ScrollToTopListener(View topButton) {
        this.topButton = topButton;
        topButton.setVisibility(View.GONE);
    }

    public ScrollToTopListener setOnScrollStateListener(OnScrollStateListener listener) {
        this.stateListener = listener;
        return this;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        topButton.setVisibility(firstVisibleItem > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (stateListener != null) {
            stateListener.onScrollStateChanged(view, scrollState);
        }
    }
}
