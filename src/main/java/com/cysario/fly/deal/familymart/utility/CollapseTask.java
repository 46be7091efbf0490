/*
 * Moves the layout from step 9 down to step 0. Each move runs on the UI thread, and the worker
 * thread calls layout.pause(10) between moves. Afterwards the refresh listener, if any, gets
 * layout.expanded. This task never changes that value.
 */
package com.cysario.fly.deal.familymart.utility;

import android.os.AsyncTask;

/** Slides ExplanationLayout's map back up to its own height, then reports the list as open. */
class CollapseTask extends AsyncTask<Void, Integer, Void> {
    private static final int STEPS = 10;
    private final ExplanationLayout layout;

    CollapseTask(ExplanationLayout layout) {
        this.layout = layout;
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (int i = STEPS - 1; i >= 0; i--) {
            publishProgress(i);
            layout.pause(10);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... step) {
        // The multiplication comes before the division. For example, expandHeight 300 at step 9
        // gives 300 * 9 / 10 = 270, and step 0 lands exactly on mapHeight.
        layout.moveTo(layout.mapHeight + layout.expandHeight * step[0] / STEPS);
    }

    @Override
    protected void onPostExecute(Void result) {
        if (layout.refreshListener != null) layout.refreshListener.onToggle(layout.expanded);
    }
}
