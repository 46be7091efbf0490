/*
 * Pages a ViewPager forward on a fixed timer, wrapping from the last page back to the first. One
 * runnable reposts itself on this handler after each step, so a single start() keeps it cycling
 * until stop() removes the pending post or release() drops the pager and the runnable. The running
 * flag turns repeated start() or stop() calls into no-ops, and both methods are synchronized. The
 * pager is held only weakly, and once it is gone the next tick returns without reposting, which
 * ends the loop.
 */
package com.cysario.fly.widget;

import android.os.Handler;

import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;

public class AutoScrollHandler extends Handler {

    /**
     * Delay in milliseconds between steps, 5 seconds by default; it is read at every repost, so
     * setInterval takes effect from the following step.
     */
    private long interval = 5 * 1000L;
    private boolean running = false;
    private WeakReference<ViewPager> pagerRef = null;
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            ViewPager pager = null;
            if (pagerRef != null && pagerRef.get() != null ) {
                pager = pagerRef.get();
            } else {
                    return;
            }

            if (pager == null) {
                return;
            }

            // Determine the total count so that we can check when to start over.
            // Only scroll when there are items in the list.
            int totalCount = 0;
            if (pager.getAdapter() != null) {
                totalCount = pager.getAdapter().getCount();
            }
            if (totalCount != 0) {
                // Smooth scroll to the next position or scroll to the beginning if this is the last position
                int currentPosition = pager.getCurrentItem();
                // With 3 pages, positions 0 and 1 advance by one and position 2 goes back to 0.
                if (currentPosition < (totalCount - 1)) {
                    pager.setCurrentItem(currentPosition + 1, true);
                } else {
                    pager.setCurrentItem(0, true);
                }
            }
            // Reposts even when the adapter is missing or empty, so the loop keeps rescheduling
            // until items appear.
            AutoScrollHandler.this.postDelayed(scrollRunnable, interval);
        }
    };

    /**
     * The implicit no-argument Handler constructor ties this handler to the calling thread's
     * Looper, so it has to be created on a thread that has one.
     */
    public AutoScrollHandler(ViewPager pager) {
        this.pagerRef = new WeakReference<ViewPager>(pager);
    }

    /**
     * Cancels the pending step and drops both the pager reference and the runnable.
     */
    public void release() {
        if (pagerRef != null) {
            pagerRef.clear();
            pagerRef = null;
        }
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
        scrollRunnable = null;
    }

    public boolean isRunning() {
        return running;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public synchronized void start() {
        if (!running) {
            running = true;
            // The first step comes one full interval after start, not immediately.
            postDelayed(scrollRunnable, interval);
        }
    }

    public synchronized void stop() {
        if (running) {
            running = false;
            removeCallbacks(scrollRunnable);
        }
    }

}
