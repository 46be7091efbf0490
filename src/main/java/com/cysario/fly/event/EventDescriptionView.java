/*
 * SlidingDrawer that shows an event's HTML description in a WebView under a titled handle. The
 * constructors inflate the layout and look up the handle and web view. setEvent must be called
 * next to install the drawer listeners, set the handle text and load the description. Opening
 * gives the handle a white background and the "on" drawable; closing restores transparency and the
 * "over" drawable.
 */
package com.cysario.fly.event;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;

import androidx.core.content.res.ResourcesCompat;

import com.cysario.fly.event.model.Event;
import com.teldebex.e7plife.R;

public class EventDescriptionView extends SlidingDrawer {

    RelativeLayout handleLayout;
    Button handleButton;
    WebView descriptionWebView;

    public EventDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public EventDescriptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this as root attaches the layout inside the drawer, which lets the
        // findViewById calls below find its children.
        SlidingDrawer.inflate(context, R.layout.event_description_drawer, this);

        this.handleLayout = (RelativeLayout) findViewById(R.id.event_description_handle_layout);
        this.handleButton = (Button) findViewById(R.id.event_description_handle_button);

        ResourcesCompat.getDrawable(getResources(), R.drawable.btn_component_over, null);
        ResourcesCompat.getDrawable(getResources(), R.drawable.btn_component_on, null);

        ViewGroup content = (ViewGroup) findViewById(R.id.event_description_content);
        descriptionWebView = (WebView) findViewById(R.id.event_description_webview);
    }

    private void setDrawerListeners() {
        this.setOnDrawerOpenListener(new OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                handleLayout.setBackgroundResource(R.color.white);
                handleButton.setBackgroundResource(R.drawable.btn_component_on);
                // Shifting the padding from top (closed) to bottom (open) moves the button's
                // content with the drawer state; values are in pixels.
                handleButton.setPadding(0, 0, 0, 20);

            }
        });
        this.setOnDrawerCloseListener(new OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                handleLayout.setBackgroundResource(R.color.transparent);
                handleButton.setBackgroundResource(R.drawable.btn_component_over);
                handleButton.setPadding(0, 20, 0, 0);
            }
        });
    }

    public void setEvent(Context context, Event event) {
        // Runs on every setEvent call; each set call replaces the drawer's single listener rather
        // than adding another.
        setDrawerListeners();
        handleButton.setText("活動詳情");

        // setMixedContentMode exists only from API 21. It is set so the description HTML can load
        // non-HTTPS resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            descriptionWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // With a null base URL, relative links in the description have nothing to resolve against.
        descriptionWebView.loadDataWithBaseURL(null, event.Description, "text/html", "utf-8", null);
    }

}
