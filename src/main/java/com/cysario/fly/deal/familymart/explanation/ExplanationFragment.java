/*
 * Shows the event's web page and its two buttons, and passes every user action and page-load
 * change to the hosting activity through ExplanationListener. The page reloads each time the
 * fragment starts, and its start and finish events switch the activity's refresh indicator. The
 * beacon button measures how long it was pressed: a hold of more than three seconds also triggers
 * the long-touch action before the beacon request.
 */
package com.cysario.fly.deal.familymart.explanation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.cysario.fly.BaseFragment;
import com.teldebex.e7plife.R;

import java.util.Date;

public class ExplanationFragment extends BaseFragment {

    /**
     * Stays null when the host activity does not implement ExplanationListener. Every callback
     * below checks for that and then does nothing.
     */
    ExplanationListener listener = null;

    /**
     * Set on ACTION_DOWN and read on ACTION_UP to work out how long the press lasted.
     */
    Date touchStartTime;
    private WebView webView;
    private String beaconUrl = "http://www.deals.example/images/beacon/Beacon.html";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof ExplanationListener)
            listener = (ExplanationListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.explanation_fragment, container, false);
        setRootView(view);

        setHasOptionsMenu(true);

        webView = (WebView) view.findViewById(R.id.explanation_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // JavaScript is enabled because the page is loaded as an interactive HTML document.
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (listener != null) {
                    listener.onLoadingChanged(false);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                if (listener != null) {
                    listener.onLoadingChanged(true);
                }
            }
        });

        final Button btnShowMap = (Button) view.findViewById(R.id.btn_show_fm_map);
        btnShowMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onShowMap();
            }
        });

        Button btnWannaBeacon = (Button) view.findViewById(R.id.btn_fm_i_want_beacon);
        // Returns false so the button still gets its normal touch handling, such as the pressed
        // state, alongside this timing.
        btnWannaBeacon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartTime = new Date();
                        break;
                    case MotionEvent.ACTION_UP:
                        onTouchReleased();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    final void onTouchReleased() {
        if (listener != null) {
            // a press held longer than three seconds also triggers the long-touch action
            Date currentTime = new Date();
            // A press of 3500 ms calls onLongTouch and then onBeaconRequested. A press of 2000 ms
            // calls only onBeaconRequested.
            if (currentTime.getTime() - touchStartTime.getTime() > 3 * 1000)
                listener.onLongTouch();
            listener.onBeaconRequested();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading in onStart rather than onCreateView reloads the page whenever the fragment
        // becomes visible again. That also restarts the activity's loading indicator.
        if (webView != null)
            webView.loadUrl(beaconUrl);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
