/*
 * Adds "load more" to a SwipeRefreshLayout whose first child is a ListView. The raw Y of each
 * touch's start and latest move is recorded, and on finger-up or any list scroll the layout checks
 * four things: the last item is visible, nothing is loading or refreshing, and the finger has
 * moved up far enough. When all hold, it adds a footer and calls the listener. The caller must
 * then call setLoading(false), which removes the footer and clears the recorded positions; until
 * then no further load can start.
 */
package com.cysario.fly.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teldebex.e7plife.R;

public class RefreshAndLoadLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {
    private View footerView;
    private ListView listView;
    private boolean loading = false;
    private int startY;
    private int lastY;
    private int touchSlop;
    private OnLoadListener loadListener;

    public interface OnLoadListener {
        void onLoad();
    }

    public RefreshAndLoadLayout(Context context) {
        this(context, null);
    }

    public RefreshAndLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The scaled touch slop is the minimum upward drag, in pixels, that isPullingUp accepts.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // 加載載入更多的進度條
        footerView = LayoutInflater.from(context).inflate(R.layout.refresh_and_load_footer, new LinearLayout(context), false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = (int) ev.getRawY();
                // Clearing lastY makes a tap with no move fail isPullingUp.
                lastY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                lastY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (canLoadMore()) {
                    triggerLoad();
                }
                break;
        }
        // The event always goes on to the superclass, so pull-to-refresh keeps working.
        return super.dispatchTouchEvent(ev);
    }

    private void triggerLoad() {
        if (loadListener != null) {
            // The flag is set before onLoad runs, so scroll callbacks fired during the load fail
            // canLoadMore and cannot trigger it again.
            setLoading(true);
            loadListener.onLoad();
        }
    }

    private boolean canLoadMore() {
        // isAtBottom 判斷是否在最底部
        // loading 判斷是否已經執行過 onLoad() 方法
        // isPullingUp 判定是否向上拉升
        return isAtBottom() && !loading && isPullingUp() && !isRefreshing();
    }

    private boolean isPullingUp() {
        // 避免手指滑動太快，lastY 還來不及設值 或 頁面沒滑動
        if (lastY == 0 || Math.abs(startY - lastY) <= 30)
            return false;
        // startY above lastY means the finger moved up; e.g. 800 to 760 gives 40, which passes the
        // 30 px check and passes here only if the touch slop is 40 or less.
        return (startY - lastY) >= touchSlop;
    }

    private boolean isAtBottom() {
        return listView != null && listView.getAdapter() != null && listView.getLastVisiblePosition() == (listView.getAdapter().getCount() - 1);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (listView == null) {
            // The search repeats on each layout until a ListView child is found.
            getListView();
        }
    }

    private void getListView() {
        int childs = getChildCount();
        if (childs > 0) {
            View childView = getChildAt(0);
            if (childView instanceof ListView) {
                listView = (ListView) childView;
                // Replaces any scroll listener set on the list before.
                listView.setOnScrollListener(this);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 滚动时到了最底部也可以加载更多
        if (canLoadMore()) {
            triggerLoad();
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if (loading) {
            // Needs the ListView found in onLayout; the footer is added with null data and cannot
            // be selected.
            listView.addFooterView(footerView, null, false);
        } else {
            listView.removeFooterView(footerView);
            startY = 0;
            lastY = 0;
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.loadListener = listener;
    }

    public boolean isLoading() {
        return loading;
    }
}
