/*
 * Animates the header upward. doInBackground lowers the top margin by 20 px every 10 ms and
 * publishes each step to the UI thread, which calls slideHeader. At the end the header sits at
 * hiddenTopMargin and the layout's state becomes 3.
 */
package com.cysario.fly.deal.intimatedetail.utility;

import android.os.AsyncTask;

/** Slides IntimatePullLayout's header back up out of sight, 20 px each step. */
class LoadTask extends AsyncTask<Void, Integer, Integer> {
    private final IntimatePullLayout layout;

    LoadTask(IntimatePullLayout layout) {
        this.layout = layout;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (layout.headerParams == null) return null;
        int top = layout.headerParams.topMargin;
        while (true) {
            top -= 20;
            // Stops at the hidden margin instead of passing it. For example, from 0 with a hidden
            // margin of -50, the steps publish -20 and -40, then -60 is clamped to -50.
            if (top <= layout.hiddenTopMargin) return layout.hiddenTopMargin;
            publishProgress(top);
            layout.sleepMillis(10);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... top) {
        layout.slideHeader(top[0]);
    }

    @Override
    protected void onPostExecute(Integer top) {
        if (top == null) return;
        layout.slideHeader(top);
        layout.state = 3;
    }
}
