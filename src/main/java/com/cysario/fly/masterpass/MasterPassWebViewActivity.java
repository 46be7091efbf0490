/*
 * Runs the web part of the wallet flow inside a WebView, either binding the account (sign mode) or
 * paying (pay mode), and turns the server's final redirect into an activity result. initContent
 * reads the mode and payment fields from the intent and copies the app's java.net cookies into the
 * WebView. It builds a bearer-token header from saved preferences, then either loads the sign page
 * with those headers or posts the payment fields as a form. MasterPassWebViewClient watches each
 * page start for the binding or transaction result URL, parses its query and finishes with
 * RESULT_OK and extras that the caller reads. Requests to the app's own host get the bearer header
 * added, or, below Lollipop, are fetched by hand with it.
 */
package com.cysario.fly.masterpass;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.preference.PreferenceManager;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.Config;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MasterPassWebViewActivity extends FlyBaseToolbarActivity {

    /**
     * App host from Config, which may include a port. Every URL here is built from it, and
     * isAppHost compares against it.
     */
    private String host;
    /**
     * Start of the redirect URL that ends a binding; the query after it carries ResultCodeNum.
     */
    private String bindingResultUrlPrefix;
    /**
     * Start of the redirect URL that ends a payment; its query carries ResultCodeNum, VerifierCode
     * and AuthToken.
     */
    private String transResultUrlPrefix;
    private String resultCodeKey;
    /**
     * The ResultCodeNum value that counts as success. Any other value, including an empty one, is
     * treated as failure.
     */
    private String successCode;
    /**
     * Page loaded first, set by readIntentMode for the sign or pay mode.
     */
    private String targetUrl;
    private RelativeLayout webContainer;
    private WebView webView;

    private MasterPassMode mode;

    /**
     * Payment fields from the intent, used only in pay mode, both as request headers and as the
     * posted form body.
     */
    private String subTotal;
    private String cardId;
    private String precheckoutTransactionId;
    private String walletName;
    private String consumerWalletId;

    /**
     * WebView user agent before the app suffix is added; the pre-Lollipop manual fetch sends this
     * value.
     */
    String userAgent;

    /**
     * Headers sent with the first load and merged into app-host requests. The map starts with
     * Authorization and gains the five payment fields in pay mode.
     */
    private Map<String, String> requestHeaders;

    /**
     * Member token from the default shared preferences, or empty when none is saved.
     */
    private String accessToken;

    public MasterPassWebViewActivity() {
        super();
        host = Config.getAppHost();
        bindingResultUrlPrefix = "https://" + host + "/MasterPass/MasterPassBindingResult?";
        transResultUrlPrefix = "https://" + host + "/MasterPass/MasterPassTransResult?";
        resultCodeKey = "ResultCodeNum";
        successCode = "1";
        mode = MasterPassMode.Unknown;
    }

    private void setupToolbar(String title) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(title);
    }

    /**
     * Tells whether a URL points at the app host, matching either the bare host or host:port when
     * host holds a port. For example, with host "h:8443", a URL with host h and port 8443 passes
     * the second test. The same URL without a port gives getPort() of -1 and fails both tests.
     */
    private boolean isAppHost(String url) {
        if (url == null || host == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String urlHost = uri.getHost();
        if (urlHost == null) {
            return false;
        }
        if (urlHost.equalsIgnoreCase(host)) {
            return true;
        }
        return uri.getPort() != -1 && (urlHost + ":" + uri.getPort()).equalsIgnoreCase(host);
    }

    /**
     * Sets mode and targetUrl from the intent's mode extra. Sign gets the binding page; pay gets
     * the checkout page plus the five payment extras, each of which stays null when absent.
     */
    private void readIntentMode() {
        Intent intent = getIntent();
        if (intent != null) {
            // `mode` is given
            if (intent.hasExtra("mode")) {
                int v = intent.getIntExtra("mode", 0);
                mode = MasterPassMode.getEnum(v);
                if (mode == MasterPassMode.Sign) {
                    targetUrl = "https://" + host + "/MasterPass/GotoMasterPassBinding";
                    return;
                }
                if (mode == MasterPassMode.Pay) {
                    targetUrl = "https://" + host + "/MasterPass/GotoMasterPass";
                    subTotal = intent.getStringExtra("SubTotal");
                    cardId = intent.getStringExtra("CardId");
                    precheckoutTransactionId = intent.getStringExtra("PrecheckoutTransactionId");
                    walletName = intent.getStringExtra("WalletName");
                    consumerWalletId = intent.getStringExtra("ConsumerWalletId");
                    return;
                }
            }
        }
        // A missing or unknown mode closes the page
        finish();
    }

    /**
     * Tears down the WebView once; the null check, together with clearing the field, makes a
     * second call do nothing. Children are removed and history is cleared before destroy(), and
     * the container is emptied afterwards.
     */
    public void releaseWebView() {
        if (webView != null) {
            webView.getSettings().setDisplayZoomControls(false);
            webView.removeAllViews();
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
            webContainer.removeAllViews();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Releasing before super frees the WebView while the activity's views are still in place.
        releaseWebView();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initContent(ViewGroup container) {
        FrameLayout parent = (FrameLayout) container.findViewById(R.id.container);
        parent.addView(View.inflate(this, R.layout.web_activity, null));

        webContainer = (RelativeLayout) findViewById(R.id.rlWebViewContainer);

        MemberManager.getInstance().checkLogin();

        Intent in = getIntent();
        if (in != null) {
            // The mode is read here as well; readIntentMode sets it again from the same extra,
            // where a missing extra gives 0 and so Unknown.
            mode = MasterPassMode.getEnum(in.getIntExtra("mode", 0));
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Copy the cookies of the java.net cookie store into the WebView
        java.net.CookieManager om = (java.net.CookieManager) CookieHandler.getDefault();
        CookieStore cookieStore = om.getCookieStore();
        URI uri = null;
        try {
            uri = new URI(host);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        String webViewCookieHost = uri.toString();
        // Each cookie is written as its own string with its domain and path appended, so the
        // WebView scopes it as the native store did. All of them are set under the URL built from
        // host.
        for (HttpCookie cookie: cookieStore.getCookies()) {
            String cookieString = new StringBuilder(cookie.toString())
                    .append("; domain=").append(cookie.getDomain())
                    .append("; path=").append(cookie.getPath()).toString();
            cookieManager.setCookie(webViewCookieHost, cookieString);
        }

        // Authorization: Bearer <access token>
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FlyApp.getInstance());
        // A missing token leaves an Authorization value of "Bearer " with nothing after it.
        accessToken = preferences.getString("MEMBER_ACCESS_TOKEN", "");
        requestHeaders = new HashMap<String, String>();
        requestHeaders.put("Authorization", "Bearer " + accessToken);

        // Must run before the load below, because it fills targetUrl and the payment fields. With
        // an unknown mode it calls finish(), which does not return from here, so setup continues
        // but neither load branch at the end runs.
        readIntentMode();

        AlertDialogHelper.createProgressDialog(this);
        setupToolbar(getString(R.string.masterpass_manager_title));

        webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks HTTP resources on HTTPS pages. This setting and the cookie one below exist
            // only from Lollipop, hence the version checks.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets this WebView accept cookies from hosts other than the page's own.
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        WebSettings webviewSeting = webView.getSettings();
        webviewSeting.setSupportZoom(true);
        webviewSeting.setBuiltInZoomControls(true);
        webviewSeting.setDisplayZoomControls(false);
        webviewSeting.setJavaScriptEnabled(true);
        // Saves the stock agent first, because the next line appends the app suffix to it.
        userAgent = webviewSeting.getUserAgentString();
        webviewSeting.setUserAgentString(webviewSeting.getUserAgentString() + " App17userId/YOUR_APP_ID");

        webviewSeting.setUseWideViewPort(true);
        webviewSeting.setLoadWithOverviewMode(true);

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new MasterPassWebViewClient());

        webContainer.addView(webView);

        // Sign mode loads with a GET that carries requestHeaders. Pay mode sends a form POST,
        // since postUrl takes no headers, and also adds the fields to requestHeaders for the
        // app-host interception.
        if(mode == MasterPassMode.Sign) {
            webView.loadUrl(targetUrl, requestHeaders);
        } else if(mode == MasterPassMode.Pay) {
            requestHeaders.put("SubTotal", subTotal);
            requestHeaders.put("CardId", cardId);
            requestHeaders.put("PrecheckoutTransactionId", precheckoutTransactionId);
            requestHeaders.put("WalletName", walletName);
            requestHeaders.put("ConsumerWalletId", consumerWalletId);
            try {
                // URLEncoder builds form-encoded pairs, so a WalletName of "My Card" becomes
                // WalletName=My+Card. The encoded text is ASCII, so getBytes gives the same bytes
                // in any default charset.
                String urlParam = new StringBuilder().append("SubTotal=").append(URLEncoder.encode(subTotal, "UTF-8")).append("&")
                        .append("CardId=").append(URLEncoder.encode(cardId, "UTF-8")).append("&")
                        .append("PrecheckoutTransactionId=").append(URLEncoder.encode(precheckoutTransactionId, "UTF-8")).append("&")
                        .append("WalletName=").append(URLEncoder.encode(walletName, "UTF-8")).append("&")
                        .append("ConsumerWalletId=").append(URLEncoder.encode(consumerWalletId, "UTF-8")).toString();
                webView.postUrl(targetUrl, urlParam.getBytes());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Client that ends the activity on the result redirects and adds the auth header to app-host
     * requests.
     */
    class MasterPassWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Result detection runs on page start, so the redirect is caught as soon as it begins
            // loading, and stopLoading then halts it.
            String urlPath = url.toString();

            try {
                if (urlPath.contains(bindingResultUrlPrefix)) {
                    String params = url.replace(bindingResultUrlPrefix, "");
                    // Binding query parsing splits each pair on every '='. A pair with no '=', or
                    // with more than one, keeps its key with an empty value, and values are not
                    // URL-decoded.
                    String[] pairs = params.split("&");
                    Map<String, String> result = new HashMap<>();
                    for (int i = 0; i < pairs.length; i++) {
                        String[] kv = pairs[i].split("=");
                        String v = "";
                        if (kv.length == 2) {
                            v = kv[1];
                        }
                        result.put(kv[0], v);
                    }
                    // A missing ResultCodeNum makes get() return null, which throws into the catch
                    // below. That catch only logs, so the activity stays open on that page.
                    if (result.get(resultCodeKey).equals(successCode)) {
                        view.stopLoading();
                        Intent data = new Intent();
                        data.putExtra("isFromMasterPass", true);
                        // Both outcomes return RESULT_OK with isFromMasterPass set.
                        // isBindingSuccess is what MasterPassManagerActivity reads to redraw and
                        // to pick its dialog.
                        data.putExtra("isBindingSuccess", true);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    } else {
                        view.stopLoading();
                        Intent data = new Intent();
                        data.putExtra("isFromMasterPass", true);
                        data.putExtra("isBindingSuccess", false);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                } else if(urlPath.contains(transResultUrlPrefix)) {
                    String params = url.replace(transResultUrlPrefix, "");
                    String[] pairs = params.split("&");
                    Map<String, String> result = new HashMap<>();
                    for (int i = 0; i < pairs.length; i++) {
                        // Unlike the binding branch, values are split at the first '=' only and
                        // URL-decoded. So "ResultCodeNum=1&AuthToken=a%3Db" yields ResultCodeNum
                        // "1" and AuthToken "a=b".
                        String[] kv = pairs[i].split("=", 2);
                        String v = "";
                        if (kv.length == 2) {
                            v = Uri.decode(kv[1]);
                        }
                        result.put(kv[0], v);
                    }
                    if (result.get(resultCodeKey).equals(successCode)) {
                        view.stopLoading();
                        Intent data = new Intent();
                        data.putExtra("isFromMasterPass", true);
                        // Success passes VerifierCode and AuthToken through, each null when the
                        // query lacked it; failure sends both as empty strings.
                        data.putExtra("VerifierCode", result.get("VerifierCode"));
                        data.putExtra("AuthToken", result.get("AuthToken"));
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    } else {
                        view.stopLoading();
                        Intent data = new Intent();
                        data.putExtra("isFromMasterPass", true);
                        data.putExtra("VerifierCode", "");
                        data.putExtra("AuthToken", "");
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                } else {
                    // Any other URL gets the default handling.
                    super.onPageStarted(view, url, favicon);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

            // From Lollipop the request object exposes its headers. For app-host URLs,
            // requestHeaders is merged into that map, and other hosts are left untouched.
            // Returning super leaves the load itself to the WebView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!isAppHost(request.getUrl().toString())) {
                } else {
                    request.getRequestHeaders().putAll(requestHeaders);
                    Map<String, String> headers = request.getRequestHeaders();
                }
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            // Pre-Lollipop path. App-host URLs are fetched here with an HttpURLConnection that
            // carries the bearer token and the stock user agent, since this overload has no
            // request headers to amend.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return super.shouldInterceptRequest(view, url);
            } else {
                if (!isAppHost(url)) {
                    return super.shouldInterceptRequest(view, url);
                } else {
                    HttpURLConnection conn = null;
                    try {
                        URL urlObj = new URL(url);
                        conn = (HttpURLConnection) urlObj.openConnection();
                        conn.setRequestProperty("Authorization", "Bearer " + accessToken);
                        conn.setRequestProperty("User-Agent", userAgent);
                        String contentType = conn.getContentType();
                        // The Content-Type must split on "; " into exactly two parts to be served
                        // from this connection. "text/html; charset=utf-8" does, while "image/png"
                        // gives one part and falls back to the WebView's own load. A null type
                        // throws and takes the same fallback through the catch.
                        String[] pair = contentType.split("; ");
                        if (pair.length == 2) {
                            // The connection stays open here because the WebView reads the
                            // returned stream.
                            return new WebResourceResponse(pair[0], pair[1], conn.getInputStream());
                        }
                        // Every fallback path disconnects first, so only the served case keeps its
                        // connection.
                        conn.disconnect();
                        return super.shouldInterceptRequest(view, url);
                    } catch (IOException e) {
                        if (conn != null) {
                            conn.disconnect();
                        }
                        return super.shouldInterceptRequest(view, url);
                    } catch (Exception e) {
                        if (conn != null) {
                            conn.disconnect();
                        }
                        return super.shouldInterceptRequest(view, url);
                    }
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Modes carried as the integer mode extra: getValue gives the number written into the intent,
     * and getEnum reads it back.
     */
    public enum MasterPassMode {
        Unknown(0),
        Sign(1),
        Pay(2);

        private int mValue;

        MasterPassMode(int value) {
            mValue = value;
        }

        /**
         * Values without a match, such as 3 or -1, give Unknown, which makes readIntentMode close
         * the page.
         */
        public static MasterPassMode getEnum(int value) {
            for (MasterPassMode mode : MasterPassMode.values()) {
                if (value == mode.getValue()) {
                    return mode;
                }
            }
            return Unknown;
        }

        public int getValue() {
            return mValue;
        }
    }
}
