/*
 * Moves the layout through ten steps, from mapHeight plus a tenth of expandHeight up to mapHeight
 * plus all of it. Each move runs on the UI thread, with pauses on the worker thread between them.
 * Then layout.expanded, which this task never sets, goes to the refresh listener if there is one.
 */
package com.cysario.fly.deal.familymart.utility;

import android.os.AsyncTask;

/** Slides ExplanationLayout's map down over the store list, then reports the list as shut. */
class ExpandTask extends AsyncTask<Void, Integer, Void> {
    private static final int STEPS = 10;
    private final ExplanationLayout layout;

    ExpandTask(ExplanationLayout layout) {
        this.layout = layout;
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (int i = 1; i <= STEPS; i++) {
            publishProgress(i);
            layout.pause(10);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... step) {
        // Integer arithmetic that multiplies first. For example, expandHeight 305 at step 1 gives
        // 3050 / 10 = 305 / 10 = 30, and at step 10 the full 305.
        layout.moveTo(layout.mapHeight + layout.expandHeight * step[0] / STEPS);
    }

    @Override
    protected void onPostExecute(Void result) {
        if (layout.refreshListener != null) layout.refreshListener.onToggle(layout.expanded);
    }
}
