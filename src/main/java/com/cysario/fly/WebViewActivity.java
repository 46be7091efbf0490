/*
 * Toolbar activity that shows the "url" extra in a WebView created in initContent. It sends either
 * the caller's "header" map or, for the app's own hosts, a Bearer token header.
 * ClientWebViewClient routes every navigation in this order: deep-link intent, reload inside the
 * WebView for own hosts, parsed "intent" URLs, then an external ACTION_VIEW. The WebChromeClient
 * drives the progress bar, takes the page title when no "title" extra was given, and opens popups
 * as child WebViews. JsBridge, exposed as window.android, lets pages open login or payment or
 * finish with RESULT_OK. releaseWebView tears everything down in onDestroy.
 */
package com.cysario.fly;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.preference.PreferenceManager;

import com.cysario.fly.app.Config;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.DeepLinkUtils;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.e7lifepay.CysaRioPayActivity;
import com.cysario.fly.member.login.LoginActivity;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

import java.net.URISyntaxException;
import java.util.HashMap;

public class WebViewActivity extends FlyBaseToolbarActivity {
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Comes from the "title" extra. When that is null, the first page title that does not start
     * with "http" fills it, and later page titles are ignored.
     */
    private String title;
    /**
     * Comes from the "needBack" extra. When true, Up walks back through the WebView history before
     * finishing.
     */
    private boolean needBack;
    private RelativeLayout webContainer;
    /**
     * Makes logPageView report at most once per activity instance.
     */
    private boolean titleReported = false;

    private void handleReceivedTitle(String newTitle) {
        try {
            if (title == null) {
                if (newTitle.startsWith("http")) {
                    return;
                }
                title = newTitle;
                applyToolbarTitle(title);
                logPageView(title);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Both overloads return true, so the WebView never loads a URL by itself. Own-host URLs are
     * reloaded explicitly with loadUrl, and every other URL leaves the WebView.
     */
    class ClientWebViewClient extends WebViewClient {
        // 已棄用
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.logObject("WebViewActivity shouldOverrideUrlLoading2 url:" + url);
            Intent gotoIntent = DeepLinkUtils.getIntentFromUrl(view.getContext(), url);
            if (gotoIntent != null) {
                view.getContext().startActivity(gotoIntent);
            }
            else if (DeepLinkUtils.isOurHostUrl(url)) {
                // 如果是範圍內的Url，當作webview開啟
                view.loadUrl(url);
            }
            else if (url.contains("intent")) {
                try {
                    Intent intent = parseBrowsableIntent(url);
                    startActivity(intent);
                } catch (URISyntaxException | ActivityNotFoundException e) {
                    LogUtils.logException(e);
                }
            }
            else {
                // Anything else goes to whichever external app handles ACTION_VIEW for it. If none
                // exists, the exception is logged.
                Intent _intent = new Intent(Intent.ACTION_VIEW);
                _intent.setData(Uri.parse(url));
                try {
                    startActivity(_intent);
                } catch (ActivityNotFoundException e) {
                    LogUtils.logException(e);
                }
            }

            return true;
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            LogUtils.logObject("WebViewActivity onCreateWindow url:" + request.getUrl().toString());
            Context context = view.getContext();

            String urlString = request.getUrl().toString();
            // Same decision order as the String overload, written as nested branches.
            Intent gotoIntent = DeepLinkUtils.getIntentFromUrl(context, urlString);
            if (gotoIntent == null) {
                if (DeepLinkUtils.isOurHostUrl(urlString)) {
                    // 如果是範圍內的Url，當作webview開啟
                    view.loadUrl(urlString);
                }
                else if (urlString.contains("intent")) {
                    try {
                        Intent intent = parseBrowsableIntent(urlString);
                        startActivity(intent);
                    } catch (URISyntaxException | ActivityNotFoundException e) {
                        LogUtils.logException(e);
                    }
                }
                else {
                    Intent _intent = new Intent(Intent.ACTION_VIEW);
                    _intent.setData(Uri.parse(urlString));
                    try {
                        startActivity(_intent);
                    } catch (ActivityNotFoundException e) {
                        LogUtils.logException(e);
                    }
                }
            }
            else {
                view.getContext().startActivity(gotoIntent);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Defines a page-global function that calls the bridge registered as "android". It is
            // injected after each load because a new document drops previously defined functions.
            view.loadUrl("javascript:function open17lifepay(){window.android.goto17LifePay();}");
            super.onPageFinished(view, url);
            LogUtils.logAndRecordError("WebViewClient onPageFinished url=" + url);
        }
    }

    /**
     * Shared by the main WebView only. Popup WebViews get a WebViewClient but no chrome client, so
     * their progress and titles are not reported.
     */
    WebChromeClient _wvcc = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            try {
                if (null != progressBar) {
                    progressBar.setProgress(newProgress);
                    // The max is 100 from initContent. At 40 the bar is visible, and at 100 it is
                    // hidden.
                    if (newProgress == progressBar.getMax()) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String newTitle) {
            handleReceivedTitle(newTitle);
        }

        // Called only because multiple windows are enabled. A new WebView is added inside the
        // current one and handed back through the transport message, and sendToTarget completes
        // the popup. Returning false on failure cancels the window.
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            try {
                WebView contentView = new WebView(view.getContext());
                view.addView(contentView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(contentView);
                resultMsg.sendToTarget();
                contentView.setWebViewClient(new ClientWebViewClient());
                return true;
            }
            catch (Exception ex) {
                LogUtils.logException(ex);
                return false;
            }
        }

    };

    /**
     * Parses the URL with Intent.parseUri, forces the BROWSABLE category, and clears any explicit
     * component and selector. It also strips every URI-permission grant flag. The result resolves
     * only by implicit matching against activities that declare BROWSABLE and carries no grants
     * named in the URL.
     */
    private Intent parseBrowsableIntent(String url) throws URISyntaxException {
        Intent intent = Intent.parseUri(url, 0);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        return intent;
    }

    /**
     * Turns off cache and storage settings, removes child popup WebViews, clears cache and
     * history, then destroys the view. A second call does nothing because webView is set to null.
     */
    private void releaseWebView() {
        if (webView != null) {
            WebSettings settings = webView.getSettings();
            settings.setDisplayZoomControls(false);//不顯示縮放按鈕
            settings.setAppCacheEnabled(false);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setDatabaseEnabled(false);
            settings.setDomStorageEnabled(false);
            settings.setGeolocationEnabled(false);
            settings.setSaveFormData(false);
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.clearCache(true);
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();

            webView = null;

            if (webContainer != null) {
                webContainer.removeAllViews();
            }
        }
    }

    /**
     * Also enables the Up arrow on every call. Does nothing when there is no action bar, and a
     * null title is passed through unchanged.
     */
    private void applyToolbarTitle(String toolbarTitle) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setTitle(toolbarTitle);
        }
    }

    /**
     * An empty title is skipped without setting the flag, so a later page title can still be
     * reported. The flag is set before sending, so a failed send is not retried.
     */
    private void logPageView(String toolbarTitle) {
        if (!titleReported && !FlyTextUtils.isNullOrEmpty(toolbarTitle)) {
            try{
                titleReported = true;
                String extraCookie = getIntent().getStringExtra("external_url");
                // The screen name is "WebViewActivity:" plus the title, sent together with the
                // "external_url" extra.
                AnalyticsTracker.sendAppViewWithData("WebViewActivity:" + toolbarTitle, extraCookie);
            }catch (Exception ex){
                LogUtils.logException(ex);
            }
        }
    }

    @Override
    protected void onDestroy() {
        releaseWebView();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Steps back in page history only when needBack is set and there is history. Otherwise
            // the activity closes.
            if (needBack && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void initContent(ViewGroup container) {
        // The web layout is added under R.id.container before the activity-level findViewById
        // calls, which rely on it being attached.
        FrameLayout contentContainer =
                (FrameLayout) container.findViewById(R.id.container);
        View content = View.inflate(this, R.layout.web_activity, null);
        contentContainer.addView(content);

        webContainer = (RelativeLayout) findViewById(R.id.rlWebViewContainer);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBar.setMax(100);
        progressBar.setProgress(0);

        title = getIntent().getStringExtra("title");
        needBack = getIntent().getBooleanExtra("needBack", false);

        // The extra title is shown before any page loads. It may be null here, and
        // handleReceivedTitle fills it later.
        applyToolbarTitle(title);
        logPageView(title);
        try {
            webView = null;
            // If WebView construction throws, the activity finishes before any setup or loading.
            webView = new WebView(this);
            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setSupportZoom(true);//是否可以縮放，默認true
        mWebSettings.setBuiltInZoomControls(true);//是否顯示縮放按鈕，默認false
        mWebSettings.setDisplayZoomControls(false);//不顯示縮放按鈕
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setUserAgentString(FlyApp.getInstance().buildUserAgent(mWebSettings.getUserAgentString())); //設置User-Agent
        mWebSettings.setUseWideViewPort(true); //將影象調整到手機螢幕的大小
        mWebSettings.setLoadWithOverviewMode(true);//將影象調整到手機螢幕的大小
        mWebSettings.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.setMixedContentMode(mWebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//https 頁面不載入 http 的 script
        }

        // The name "android" must match window.android in the script injected by onPageFinished.
        webView.addJavascriptInterface(new JsBridge(), "android");
        webView.setWebViewClient(new ClientWebViewClient());
        // Required for onCreateWindow to be called when a page opens a new window.
        webView.getSettings().setSupportMultipleWindows(true);

        webView.setWebChromeClient(_wvcc);
        webContainer.addView(webView);

        // A caller-supplied header map is used as is, and no token is added to it. If the extra is
        // not a String map or loading throws, the URL is loaded again without headers.
        if (getIntent().getSerializableExtra("header") != null) {
            Log.e("TAG", "has header");
            try {
                @SuppressWarnings("unchecked")
                HashMap<String, String> extraHeaders = (HashMap<String, String>) getIntent().getSerializableExtra("header");
                webView.loadUrl(getIntent().getStringExtra("url"), extraHeaders);
            } catch (Exception ex) {
                LogUtils.logAndRecordError(ex.getMessage());
                webView.loadUrl(getIntent().getStringExtra("url"));
            }
        } else {
            String urlString = getIntent().getStringExtra("url");
            // The member's token goes only to the app's own hosts
            HashMap<String, String> headers = isOwnHostUrl(urlString) ? buildAuthHeaders() : null;
            // Null when the URL is not an own host or no token is stored, and then the plain load
            // is used.
            if (headers != null) {
                webView.loadUrl(urlString, headers);
            } else {
                webView.loadUrl(urlString);
            }
            LogUtils.logAndRecordError(urlString);
        }
    }


    /**
     * True when DeepLinkUtils recognises the URL, or when its authority equals Config.getAppHost()
     * ignoring case. The authority includes any port, so "host:8080" does not match "host". The
     * authority check is skipped for a null or empty URL.
     */
    private static boolean isOwnHostUrl(String url) {
        return DeepLinkUtils.isOurHostUrl(url)
                || (!FlyTextUtils.isNullOrEmpty(url) && Config.getAppHost().equalsIgnoreCase(Uri.parse(url).getAuthority()));
    }

    /**
     * Returns null rather than an empty map when the stored token is missing or empty, which tells
     * the caller to load without headers.
     */
    HashMap<String, String> buildAuthHeaders() {
        HashMap<String, String> map = new HashMap<>();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FlyApp.getInstance());
        String accessToken = pref.getString("MEMBER_ACCESS_TOKEN", "");
        if (!FlyTextUtils.isNullOrEmpty(accessToken)) {
            map.put("Authorization", "Bearer " + accessToken);
            LogUtils.logAndRecordError("Authorization header set");
            return map;
        }
        return null;
    }

    /**
     * Methods marked JavascriptInterface are called by page scripts on a WebView background
     * thread, not on the UI thread.
     */
    public class JsBridge {
        @JavascriptInterface
        public void goto17LifePay() {
            LogUtils.logAndRecordMessage("goto17LifePay 行動支付");
            Intent intent = null;
            // Without a member ticket, the login screen opens instead of payment.
            if (!MemberManager.getInstance().hasMemberTicket()) {
                intent = new Intent(WebViewActivity.this, LoginActivity.class);
            }
            else {
                intent = new Intent(WebViewActivity.this, CysaRioPayActivity.class);
            }
            startActivity(intent);
        }

        @JavascriptInterface
        public void returnOrder() {
            // Reports RESULT_OK to the activity that started this one, then closes.
            setResult(RESULT_OK);
            finish();
        }
    }

}
