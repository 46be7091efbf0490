/*
 * Scroller whose scroll animations always last a set duration, 500 ms unless setDuration changes
 * it; both startScroll overloads pass the stored value to the superclass and ignore any duration
 * the caller supplies, so every scroll animates over the same time.
 */
package com.cysario.fly.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {

    private int duration = 500;

    public FixedDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(int millis) {
        duration = millis;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

}
