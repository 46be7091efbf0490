/*
 * Fragment that shows a product page in a zoomable, JavaScript-enabled WebView, loading the URL
 * that newInstance put in the arguments. Links the page follows, and links opened as new windows,
 * are first offered to DeepLinkUtils; if it returns an intent, that activity is started instead of
 * loading the link in the page. The WebView is paused and resumed with the fragment's lifecycle
 * and with its visibility hint in a pager.
 */
package com.cysario.fly.deal.product.productcontent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.WebViewActivity;
import com.cysario.fly.app.utility.DeepLinkUtils;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.widget.TouchyWebView;
import com.teldebex.e7plife.R;

public class ProductWebFragment extends BaseFragment {
    private TouchyWebView webView;
    private String productUrl;

    private void initWebView() {
        // findCachedView relies on the root view set in onCreateView, so initWebView must run
        // after setRootView.
        webView = (TouchyWebView) findCachedView(R.id.wv_deal_detail);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                LogUtils.logObject("ProductWebViewFragment shouldOverrideUrlLoading url:" + url);
                Intent intent = DeepLinkUtils.getIntentFromUrl(getActivity(), url);
                // A non-null intent means another screen handles the URL, and returning true stops
                // the WebView from loading it; otherwise the base client returns false and the
                // WebView loads the URL itself.
                if (intent != null) {
                    startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });
        // Needed for onCreateWindow below to be called when a page asks for a new window.
        webView.getSettings().setSupportMultipleWindows(true);
        // setMixedContentMode exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                try {
                    // The hit test result's extra holds the URL of the touched link, which may be
                    // null.
                    WebView.HitTestResult hr = webView.getHitTestResult();
                    String url = hr.getExtra();
                    if (url != null) {
                        LogUtils.logObject("ProductWebViewFragment onCreateWindow url:" + url);
                        Uri uri = Uri.parse(url);
                        Context context = webView.getContext();
                        Intent browserIntent = DeepLinkUtils.getIntentFromUrl(context, url);
                        // A URL with no deep link but on a host accepted by isOurHost opens in
                        // WebViewActivity; returning false after starting an activity tells the
                        // WebView that no window was created.
                        if (browserIntent == null && DeepLinkUtils.isOurHost(uri)) {
                            browserIntent = new Intent(context, WebViewActivity.class);
                            browserIntent.putExtra("url", url);
                        }
                        if (browserIntent != null) {
                            context.startActivity(browserIntent);
                            return false;
                        }
                    }
                    // In every other case the new window gets a fresh WebView that is never added
                    // to a layout, and sending resultMsg completes the request; returning true
                    // reports the window as created.
                    WebView tmpWebView = new WebView(webView.getContext());
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(tmpWebView);
                    resultMsg.sendToTarget();
                    return true;
                } catch (Exception ex) {
                    // On any failure no window is created.
                    LogUtils.logException(ex);
                    return false;
                }
            }
        });
    }

    public static ProductWebFragment newInstance(String url, int theme) {
        Bundle bundle = new Bundle();
        bundle.putString("product_url", url);
        ProductWebFragment fragment = new ProductWebFragment();
        fragment.setArguments(bundle);
        fragment.setPageTheme(theme);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater = createThemedInflater(getActivity(), getPageTheme());
        View view = inflater.inflate(R.layout.product_web_description_fragment, container, false);
        setRootView(view);
        // A null or empty URL leaves the WebView blank.
        productUrl = getArguments().getString("product_url");
        initWebView();
        if (!FlyTextUtils.isNullOrEmpty(productUrl)) {
            webView.loadUrl(productUrl);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before onCreateView, while webView is still null.
        if (webView != null) {
            if (!isVisibleToUser) {
                webView.onPause();
            } else {
                webView.onResume();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }
}
