/*
 * Forwards every scroll-position change of this ScrollView to one optional listener, passing the
 * view itself along with the new and old offsets. Register it with setScrollViewListener; passing
 * null stops the callbacks.
 */
package com.cysario.fly.myrfcard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView
{
    private ScrollViewListener scrollListener = null;

    public CustomScrollView(Context context)
    {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public CustomScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY)
    {
        super.onScrollChanged(x, y, oldX, oldY);

        if (scrollListener != null)
        {
            scrollListener.onScrolled(this, x, y, oldX, oldY);
        }
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener)
    {
        this.scrollListener = scrollViewListener;
    }

    /**
     * The callback receives the new offsets (x, y) and the previous offsets (oldX, oldY), all in
     * pixels.
     */
    public static interface ScrollViewListener
    {
        void onScrolled(CustomScrollView scrollView, int x, int y, int oldX, int oldY);
    }
}
