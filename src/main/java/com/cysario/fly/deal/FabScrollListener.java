/*
 * Shows a floating action button once a list has scrolled past its first item and hides it at the
 * top. It remembers the last first-visible position to tell upward from downward scrolling. Scroll
 * state changes go on to an optional ScrollStateListener.
 */
package com.cysario.fly.deal;

import android.view.View;
import android.widget.AbsListView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * FloatingActionButton 顯示與隱藏，依照滑動位置偵測
 */
public class FabScrollListener implements AbsListView.OnScrollListener {
    /**
     * Updated only when the button is shown or hidden, keeping the old reference point otherwise.
     */
    private int lastFirstVisible;
    private FloatingActionButton fab;
    private ScrollStateListener listener;

    public FabScrollListener(FloatingActionButton fab){
        this.fab = fab;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (fab == null) {
            return;
        }
        boolean isUp = firstVisibleItem < lastFirstVisible;
        boolean changeRecord = false;
        if (visibleItemCount > 0 && firstVisibleItem == 0) {
            if (isUp) {
                // 只有往上滑還不能確定是最上面
                View firstView = view.getChildAt(0);
                // When scrolling up onto item 0, that row may still be partly hidden, so the
                // button is hidden only once the row's top reaches 0.
                if (firstView.getTop() == 0) {
                    fab.hide();
                    changeRecord = true;
                }
            } else {
                fab.hide();
                changeRecord = true;
            }
        } else if (visibleItemCount > 0 && firstVisibleItem > 0){
            fab.show();
            changeRecord = true;
        } else {
            fab.hide();
        }
        if (changeRecord) {
            lastFirstVisible = firstVisibleItem;
        }
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (listener != null) {
            listener.onScrollStateChange(view, scrollState);
        }
    }

    public interface ScrollStateListener {
        void onScrollStateChange(AbsListView view, int scrollState);
    }
}
