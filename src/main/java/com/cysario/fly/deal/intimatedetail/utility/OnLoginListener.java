package com.cysario.fly.deal.intimatedetail.utility;

/** Told by IntimatePullLayout while pulled, and when a guest pulls past the threshold (to log in). */
public interface OnLoginListener {
    void toLogin();

    void onPull(int maxScroll, int top);
}
