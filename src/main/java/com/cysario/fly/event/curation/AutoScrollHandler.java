/*
 * Moves a VerticalViewPager forward one page every 5000 ms by posting a Runnable on this Handler,
 * and the Runnable posts itself again after each run. After the last page it goes back to page 0.
 * start posts the first run and stop removes the pending one, and the running flag stops a second
 * start from queuing a second chain. The pager is held through a WeakReference, so once the pager
 * is gone the task stops posting itself.
 */
package com.cysario.fly.event.curation;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class AutoScrollHandler extends Handler {
    private boolean running = false;
    private WeakReference<VerticalViewPager> pagerRef = null;

    private Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            VerticalViewPager viewPager = null;
            if (pagerRef != null && pagerRef.get() != null) {
                viewPager = pagerRef.get();
            }
            if (viewPager == null) return;

            int itemCount = (viewPager.getAdapter() != null) ? viewPager.getAdapter().getCount() : 0;
            if (itemCount != 0) {
                int currentPos = viewPager.getCurrentItem();
                if (currentPos < itemCount - 1) {
                    viewPager.setCurrentItem(currentPos + 1, true);
                }
                else {
                    viewPager.setCurrentItem(0, true);
                }
            }

            // The task posts itself again even when the adapter is empty or missing, so the chain
            // keeps running until stop removes it.
            AutoScrollHandler.this.postDelayed(AutoScrollHandler.this.scrollTask, 5000);
        }
    };

    public AutoScrollHandler(VerticalViewPager viewPager) {
        super();
        pagerRef = new WeakReference<VerticalViewPager>(viewPager);
    }

    public boolean isRunning() {
        return running;
    }

    public synchronized void start() {
        if (!running) {
            running = true;
            postDelayed(scrollTask, 5000);
        }
    }

    public synchronized void stop() {
        if (running) {
            running = false;
            removeCallbacks(scrollTask);
        }
    }

}
