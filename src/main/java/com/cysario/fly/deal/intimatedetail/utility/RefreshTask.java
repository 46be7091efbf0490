/*
 * Moves the pulled header back to a top margin of 0 in 20 px steps every 10 ms, publishing each
 * step to the UI thread. It then sets the layout's state to 2 and calls onRefresh.
 */
package com.cysario.fly.deal.intimatedetail.utility;

import android.os.AsyncTask;

/** Settles IntimatePullLayout's pulled header at the top, then asks its listener to refresh. */
class RefreshTask extends AsyncTask<Void, Integer, Void> {
    private final IntimatePullLayout layout;

    RefreshTask(IntimatePullLayout layout) {
        this.layout = layout;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // With no header params it returns at once, yet onPostExecute still sets state 2 and
        // triggers the refresh.
        if (layout.headerParams == null) return null;
        int top = layout.headerParams.topMargin;
        while (top > 0) {
            // Clamps at 0, so a margin of 50 goes to 30, then 10, then 0 and never below.
            top = Math.max(0, top - 20);
            publishProgress(top);
            layout.sleepMillis(10);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... top) {
        layout.slideHeader(top[0]);
    }

    @Override
    protected void onPostExecute(Void result) {
        layout.state = 2;
        if (layout.refreshListener != null) layout.refreshListener.onRefresh();
    }
}
