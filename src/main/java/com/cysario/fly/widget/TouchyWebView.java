/*
 * WebView that hides the on-screen zoom buttons and shares touch events with its parent. On
 * Honeycomb and later, init turns zoom support on and hides the display controls through
 * WebSettings, skipping this in the layout editor; on older versions it gets the
 * ZoomButtonsController by reflection and hides it, printing the stack trace if that fails.
 * onTouchEvent asks the parent not to intercept during multi-touch or while the page is scrolled
 * away from its top, left and right edges, and lets the parent intercept again when a finger lifts
 * at one of those edges. The event always goes on to WebView's own handling.
 */
package com.cysario.fly.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import com.cysario.fly.app.utility.LogUtils;

import java.lang.reflect.Method;

/**
 * Customize WebView. <BR>
 * <LI>close zoomControls
 * <LI>disable the platform-supplied buttons in zoom view.
 */
public class TouchyWebView extends WebView {

    private ZoomButtonsController zoomButtonsController;

    public TouchyWebView(Context context) {
        super(context);
        init();
    }

    public TouchyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Just disable the platform-supplied buttons in zoom view
        init();
    }

    public TouchyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (this.isInEditMode()) {
                return;
            }
            this.getSettings().setSupportZoom(true);
            this.getSettings().setDisplayZoomControls(false);
        } else {
            getControlls();
        }
    }

    private void getControlls() {
        try {
            Class webview = Class.forName("android.webkit.WebView");
            Method method = webview.getMethod("getZoomButtonsController", new Class[] {});
            zoomButtonsController = (ZoomButtonsController) method.invoke(this, new Object[] {});
            zoomButtonsController.setVisible(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Overriding the onTouchEvent() method in TouchyWebView : this prevents the
     * webview from taking all touch events forever after the first touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            int xo = computeHorizontalScrollExtent();
            int yo = computeVerticalScrollOffset();
            int x = computeHorizontalScrollOffset();
            int width = xo + x;
            // x plus the extent xo equals the horizontal range when the content is scrolled fully
            // right, and yo > 0 means the page is scrolled away from the top.
            if (ev.getPointerCount() > 1 || (yo > 0 && x > 0 && width < this.computeHorizontalScrollRange())) {
                super.requestDisallowInterceptTouchEvent(true);
            } else if (ev.getAction() == MotionEvent.ACTION_UP && (yo == 0 || x == 0 || width == this.computeHorizontalScrollRange())) {
                super.requestDisallowInterceptTouchEvent(false);
            }
        } catch (Exception e) {
            // Failures are logged and do not stop the event from reaching super.
            LogUtils.logException(e);
        }


        return super.onTouchEvent(ev);
    }
}
