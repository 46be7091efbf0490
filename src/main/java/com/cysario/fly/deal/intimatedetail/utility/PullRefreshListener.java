package com.cysario.fly.deal.intimatedetail.utility;

/** Told by IntimatePullLayout while its header is pulled, and when a pull asks for a refresh. */
public interface PullRefreshListener {
    void onRefresh();

    void onPull(int maxScroll, int top);
}
