package com.cysario.fly.app.utility;

import android.view.View;

/**
 * Measures views that are not laid out yet.
 */
public final class ViewUtility {

    private ViewUtility() {
    }

    /**
     * The height a view takes at the given width, with its height left free.
     */
    public static int measureHeight(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }
}
