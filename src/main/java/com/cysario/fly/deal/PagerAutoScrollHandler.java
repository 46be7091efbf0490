package com.cysario.fly.deal;

import android.os.Handler;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

/**
 * Turns the pager one page every 5 s, from the last page back to the first. The owner posts and
 * removes getAutoScrollRunnable() (onResume/onPause).
 */
public class PagerAutoScrollHandler extends Handler {
    private static final long INTERVAL = 5000;
    private final ViewPager pager;
    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            if (count > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            }
            postDelayed(this, INTERVAL);
        }
    };

    public PagerAutoScrollHandler(ViewPager pager) {
        super(Looper.getMainLooper());
        this.pager = pager;
    }

    public Runnable getAutoScrollRunnable() {
        return autoScroll;
    }
}
