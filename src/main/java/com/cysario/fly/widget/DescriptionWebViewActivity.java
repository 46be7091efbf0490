/*
 * Shows an HTML string received in the launching intent inside a WebView, under a custom action
 * bar with the title extra and a close button that finishes the activity. initContent inflates the
 * content layout into the base toolbar activity's container, creates the WebView in code, adds it
 * to rlWebViewContainer and loads the HTML. onDestroy tears the WebView down through
 * releaseWebView.
 */
package com.cysario.fly.widget;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.teldebex.e7plife.R;

public class DescriptionWebViewActivity extends FlyBaseToolbarActivity {
    private RelativeLayout webViewContainer;
    private String title;
    private String url;
    private WebView webView;

    /**
     * Switches off storage, caching and form saving, clears the cache and history, then destroys
     * the WebView and removes it from its container. The null check, together with nulling the
     * field, makes any second call do nothing.
     */
    private void releaseWebView() {
        if (this.webView != null) {
            WebSettings settings = this.webView.getSettings();
            settings.setDisplayZoomControls(false);
            settings.setAppCacheEnabled(false);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setDatabaseEnabled(false);
            settings.setDomStorageEnabled(false);
            settings.setGeolocationEnabled(false);
            settings.setSaveFormData(false);

            this.webView.removeAllViews();
            this.webView.destroyDrawingCache();
            this.webView.clearCache(true);
            this.webView.setTag(null);
            this.webView.clearHistory();
            // destroy comes after every other call on the WebView, because a destroyed WebView may
            // not be used again; the field is cleared right after it.
            this.webView.destroy();
            this.webView = null;

            if (this.webViewContainer != null) {
                this.webViewContainer.removeAllViews();
            }
        }
    }

    /**
     * Places the custom layout in the action bar, fills its title and wires the close button to
     * finish(). The default title is set to empty so only the custom title shows.
     */
    private void setupActionBar(final String title) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.description_webview_actionbar_layout);
        View customBar = actionBar.getCustomView();
        ((TextView) customBar.findViewById(R.id.tv_title)).setText(title);
        ((ImageView) customBar.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setTitle("");
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWebView();
    }

    @Override
    public void initContent(ViewGroup container) {
        FrameLayout layContainer = (FrameLayout)container.findViewById(R.id.container);
        View contentView = View.inflate(this, R.layout.web_activity, null);
        layContainer.addView(contentView);

        setupActionBar(title);
        AlertDialogHelper.createProgressDialog(this);

        this.title = getIntent().getStringExtra("title");
        // the "url" extra carries the HTML content to show
        this.url = getIntent().getStringExtra("url");
        // The action bar is filled again now that the title extra has been read.
        setupActionBar(title);

        this.webViewContainer = (RelativeLayout) findViewById(R.id.rlWebViewContainer);
        this.webView = new WebView(this);
        this.webView.getSettings().setDisplayZoomControls(false);
        if (Build.VERSION.SDK_INT >= 21) {
            this.webView.getSettings().setMixedContentMode(0);
        }
        this.webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.webViewContainer.addView(this.webView);
        // With a null base URL the page loads with about:blank as its base, and the string is read
        // as UTF-8 HTML.
        webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
    }
}
