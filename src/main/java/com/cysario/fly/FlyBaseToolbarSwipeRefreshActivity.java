/*
 * Adds pull-to-refresh to the toolbar base. It supplies a layout that contains
 * pullToRefreshLayout, and after the parent's onCreate it connects the refresh gesture to
 * onPullRefresh.
 */
package com.cysario.fly;

import android.os.Bundle;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teldebex.e7plife.R;

public abstract class FlyBaseToolbarSwipeRefreshActivity extends FlyBaseToolbarActivity {

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.base_toolbar_swiperefresh_activity;
    }

    public abstract void onPullRefresh() ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // widget
        swipeRefreshLayout = (SwipeRefreshLayout)findView(R.id.pullToRefreshLayout);

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        onPullRefresh();
                        // The spinner is cleared as soon as onPullRefresh returns, so it does not
                        // wait for any background work started there.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
    }
}
