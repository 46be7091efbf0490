/*
 * Shows the shopping-credit exchange page in a WebView and sends the member token as a bearer
 * header. It watches each page start for the finish URL, reads its isSuccess query value, returns
 * it as a result extra and closes. Pop-up windows the page opens become extra WebViews stacked in
 * the same container. On destroy, those pop-ups and the main WebView are torn down.
 */
package com.cysario.fly.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.cysario.fly.app.Config;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.teldebex.e7plife.R;

import java.util.HashMap;
import java.util.Map;

public class PayEasyShopCashActivity extends AppCompatActivity {

    private WebView webView;

    private String exchangeUrl = "https://"+ Config.getAppHost() +"/ppon/PezExchange";
    /**
     * The trailing "?" means that stripping this prefix from a matching URL leaves only the query
     * string.
     */
    private String finishUrl = "https://"+ Config.getAppHost() +"/ppon/PezExchangeFinish?";

    /**
     * Holds the main WebView plus any pop-up WebViews added by onCreateWindow, so this is where
     * releaseWebView looks for views to destroy.
     */
    RelativeLayout webViewContainer;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_easy_shop_cash);

        initWebView();
    }

    @Override
    protected void onDestroy() {
        releaseWebView();
        super.onDestroy();
    }

    /**
     * Switches off storage and cache settings, then clears cache and history. It destroys every
     * pop-up WebView still in the container before the main one. Setting the field to null makes a
     * second call do nothing.
     */
    private void releaseWebView() {
        if (null != webView) {
            WebSettings webSetting = webView.getSettings();
            webSetting.setDisplayZoomControls(false);
            webSetting.setAppCacheEnabled(false);
            webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSetting.setDatabaseEnabled(false);
            webSetting.setDomStorageEnabled(false);
            webSetting.setGeolocationEnabled(false);
            webSetting.setSaveFormData(false);
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.clearCache(true);
            webView.setTag(null);
            webView.clearHistory();
            if (webViewContainer != null) {
                // The main webView is skipped here because it is destroyed on its own just after
                // the loop.
                for (int i = 0; i < webViewContainer.getChildCount(); i++) {
                    View child = webViewContainer.getChildAt(i);
                    if (child instanceof WebView && child != webView) {
                        ((WebView) child).destroy();
                    }
                }
            }
            webView.destroy();
            webView = null;

            if (webViewContainer != null) {
                webViewContainer.removeAllViews();
            }
        }
    }

    private void initWebView() {
        // Relies on setContentView having run in onCreate; otherwise these lookups find no views.
        webViewContainer =  (RelativeLayout) PayEasyShopCashActivity.this.findViewById(R.id.rlWebViewContainer);
        progressBar = (ProgressBar) findViewById(R.id.payeasy_shop_money_progressbar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.pay_easy_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle("購物金轉換");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        // A max of 100 matches the 0 to 100 range that onProgressChanged reports, so a fully
        // loaded page hides the bar.
        progressBar.setMax(100);
        progressBar.setProgress(0);

        // If creating the WebView throws, the activity closes with no result set, and the rest of
        // setup is skipped.
        try {
            webView = null;
            webView = new WebView(this);
            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();

        // CookieManager is process-wide, so accepting cookies here affects every WebView in the
        // app. Third-party cookies are enabled only for this view, on API 21 and up.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        // Together with JavaScript window opening, this sends window.open requests to
        // chromeClient.onCreateWindow instead of reusing the current page.
        webSettings.setSupportMultipleWindows(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            // The check runs when the finish page starts loading, so the activity closes before
            // that page renders.
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);

                // 確認轉換結束
                if (url == null || !url.startsWith(finishUrl)) {
                    return;
                }
                Map<String, String> param = new HashMap<>();
                // For example, finishUrl + "isSuccess=true&x=1" leaves "isSuccess=true&x=1", which
                // splits into "isSuccess" → "true" and "x" → "1". A piece with no "=" or with more
                // than one "=" is stored with an empty value.
                String[] urls = url.replace(finishUrl, "").split("&");
                for (int i = 0; i < urls.length; i++) {
                    String[] arrTmp = urls[i].split("=");
                    String Value = "";
                    if(arrTmp.length == 2) {
                        Value = arrTmp[1];
                    }
                    param.put(arrTmp[0], Value);
                }
                for ( Map.Entry<String, String> keyValue: param.entrySet() ) {
                    String key = keyValue.getKey();
                    String keyValue2 = keyValue.getValue();

                    // Any value other than "true", including an empty one, reports "false". Both
                    // outcomes return RESULT_OK, so the caller must read the isSuccess extra. If
                    // the key is absent, the activity stays open.
                    if(key.equals("isSuccess")) {
                        Intent intent;
                        String isSuccess;
                        if (keyValue2.equals("true")) {
                            // 轉換成功
                            intent = new Intent();
                            isSuccess = "true";

                        } else {
                            // 轉換失敗
                            intent = new Intent();
                            isSuccess = "false";
                        }
                        intent.putExtra("isSuccess", isSuccess);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                return false;
            }
        });

        // chromeClient is a field initializer, so it already exists when onCreate reaches this
        // point.
        webView.setWebChromeClient(chromeClient);
        webViewContainer.addView(webView);

        // Only this first load carries the Authorization header. Later navigations through
        // shouldOverrideUrlLoading call loadUrl without headers.
        HashMap<String, String> headers = getAuthHeaders();
        if (headers != null) {
            webView.loadUrl(exchangeUrl, headers);
        }else {
            webView.loadUrl(exchangeUrl);
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * The empty onReceivedTitle leaves the fixed toolbar title set in initWebView unchanged.
     */
    private WebChromeClient chromeClient = new WebChromeClient(){
        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            try {
                Context context = view.getContext();
                WebView newScreenWindow = new WebView(context);
                newScreenWindow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                newScreenWindow.getSettings().setJavaScriptEnabled(true);
                newScreenWindow.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onCloseWindow(WebView window) {
                        // Removing the window from the container before destroying it keeps
                        // releaseWebView from touching an already destroyed pop-up.
                        if (webViewContainer != null) {
                            webViewContainer.removeView(window);
                        }
                        window.destroy();
                    }
                });
                webViewContainer.addView(newScreenWindow);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newScreenWindow);
                resultMsg.sendToTarget();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            try {
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                    // The bar hides only at exactly the maximum and reappears for any lower value,
                    // such as when a new page starts.
                    if (newProgress == progressBar.getMax()) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }
    };

    /**
     * Returns null rather than an empty map when no token is stored, which lets initWebView choose
     * the loadUrl overload without headers.
     */
    HashMap<String, String> getAuthHeaders()
    {
        HashMap<String, String> headers = new HashMap<>();
        String token = PreferenceManager.getDefaultSharedPreferences(FlyApp.getInstance()).getString("MEMBER_ACCESS_TOKEN", "");
        if (!FlyTextUtils.isNullOrEmpty(token)) {
            headers.put("Authorization", "Bearer " + token);
            return headers;
        }else {
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // On the exchange start page, Back closes the activity instead of stepping through earlier
        // history.
        if (exchangeUrl.equals(webView.getUrl())) {
            finish();
            return;
        }

        // On any other page, Back walks the WebView history until none is left, then closes.
        if(webView.canGoBack()){
            webView.goBack();
        } else {
            finish();
        }
    }
}
