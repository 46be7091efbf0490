/*
 * A HorizontalScrollView that reports raw scroll offsets on every scroll change, plus a scroll
 * state: 1 from the moment a finger touches down, and -1 once scrolling has stopped after release.
 * ScrollStateHandler detects the stop: after a touch up it polls getScrollX every 50 ms and
 * reports -1 when a poll sees the same value as the one before. Message 1 is a poll; message 2
 * delivers the current state to the listener.
 */
package com.cysario.fly.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.lang.ref.WeakReference;

public class HorizontalScrollStateView extends HorizontalScrollView {

    public interface OnScrollListener {
        public void onScrollPositionChanged(int l, int t, int oldl, int oldt);

        public void onScrollStateChanged(int scrollState);
    }

    /**
     * Polls the scroll position after a touch release until it stops changing.
     */
    private static class ScrollStateHandler extends Handler {
        /**
         * Milliseconds between polls; each constructor sets it to 50.
         */
        private int delay = 1;
        private int lastScrollX;
        /**
         * A cleared weak reference to the view or the listener turns the matching message into a
         * no-op.
         */
        private WeakReference<OnScrollListener> listenerRef = null;
        /**
         * -1 means stopped and 1 means moving, as set in handleMessage and onTouchEvent.
         */
        private int scrollState = -1;
        private final WeakReference<HorizontalScrollStateView> viewRef;

        ScrollStateHandler(HorizontalScrollStateView view) {
            this.viewRef = new WeakReference<>(view);
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }

        public void setListener(OnScrollListener listener) {
            this.listenerRef = new WeakReference<>(listener);
        }

        public void setLastScrollX(int lastScrollX) {
            this.lastScrollX = lastScrollX;
        }

        public void setScrollState(int scrollState) {
            this.scrollState = scrollState;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Example after a release at scrollX 200: if the next poll reads 260, it
                    // stores 260, reports 1 if it was not already the state, and polls again. A
                    // following poll that reads 260 again reports -1 and ends the loop.
                    if (this.viewRef != null && this.viewRef.get() != null) {
                        int scrollX = this.viewRef.get().getScrollX();
                        if (this.lastScrollX - scrollX == 0) {
                            this.scrollState = -1;
                            // The state message is queued, so the listener gets the scrollState
                            // value current when the message is delivered.
                            sendEmptyMessage(2);
                            return;
                        }
                        this.lastScrollX = this.viewRef.get().getScrollX();
                        if (this.scrollState != 1) {
                            this.scrollState = 1;
                            sendEmptyMessage(2);
                        }
                        sendEmptyMessageDelayed(1, (long) this.delay);
                        return;
                    }
                    return;
                case 2:
                    if (this.listenerRef != null && this.listenerRef.get() != null) {
                        this.listenerRef.get().onScrollStateChanged(this.scrollState);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    private final ScrollStateHandler scrollStateHandler;
    private OnScrollListener scrollListener;

    public HorizontalScrollStateView(Context context) {
        super(context);
        getClass().getSimpleName();
        this.scrollStateHandler = new ScrollStateHandler(this);
        this.scrollStateHandler.setDelay(50);
    }

    public HorizontalScrollStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getClass().getSimpleName();
        this.scrollStateHandler = new ScrollStateHandler(this);
        this.scrollStateHandler.setDelay(50);
    }

    public HorizontalScrollStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getClass().getSimpleName();
        this.scrollStateHandler = new ScrollStateHandler(this);
        this.scrollStateHandler.setDelay(50);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (this.scrollListener != null) {
            this.scrollListener.onScrollPositionChanged(l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Action 0 is ACTION_DOWN: it cancels any pending poll and reports moving at once.
        if (ev.getAction() == 0) {
            this.scrollStateHandler.removeMessages(1);
            this.scrollStateHandler.setScrollState(1);
            this.scrollStateHandler.sendEmptyMessage(2);
        } else if (ev.getAction() == 1) {
            this.scrollStateHandler.removeMessages(1);
            this.scrollStateHandler.setLastScrollX(getScrollX());
            this.scrollStateHandler.sendEmptyMessageDelayed(1, 50);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * The view holds the listener strongly, so the handler's weak reference stays valid while this
     * view keeps it.
     */
    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
        this.scrollStateHandler.setListener(this.scrollListener);
    }
}
