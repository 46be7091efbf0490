/*
 * Shows a product description page in a WebView whose URL comes from the fragment arguments. Links
 * the page opens, whether as normal navigation or as new-window requests, are first passed to
 * UrlIntentUtil. When it yields an Intent, the link leaves the WebView as an activity launch.
 * New-window web links with no such Intent go to WebViewActivity. The WebView is paused and
 * resumed with both the fragment lifecycle and the pager visibility hint.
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
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.app.utility.UrlIntentUtil;
import com.cysario.fly.widget.TouchyWebView;
import com.teldebex.e7plife.R;

public class ProductWebViewFragment extends BaseFragment {

    private TouchyWebView webView;
    private String productUrl;

    /**
     * The theme is set directly on the fragment rather than in the arguments, and onCreateView
     * uses it to inflate.
     */
    public static ProductWebViewFragment newInstance(String productUrl, int pageTheme) {
        Bundle args = new Bundle();
        args.putString("product_url", productUrl);
        ProductWebViewFragment fragment = new ProductWebViewFragment();
        fragment.setArguments(args);
        fragment.setPageTheme(pageTheme);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater themedInflater = createThemedInflater(getActivity(), getPageTheme());
        View root = themedInflater.inflate(R.layout.product_web_description_fragment, container, false);

        setRootView(root);

        productUrl = getArguments().getString("product_url");
        initWebView();
        // A null or empty URL leaves the view blank instead of loading anything.
        if (!StringUtils.isNullOrEmpty(productUrl))
            webView.loadUrl(productUrl);

        return root;
    }

    private void initWebView() {
        webView = (TouchyWebView) findView(R.id.wv_deal_detail);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ErrorLogger.log("ProductWebViewFragment shouldOverrideUrlLoading url:" + url);
                // A non-null Intent means the link is handed to another screen, and true tells the
                // WebView not to load it itself.
                Intent intent = UrlIntentUtil.resolveIntent(getActivity(), url);
                if (intent != null) {
                    ProductWebViewFragment.this.startActivity(intent);
                    return true;
                }

                // No Intent for this URL, so the default handling applies.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }
        });
        // Multiple windows must be on for the WebView to call onCreateWindow below for
        // target-blank links and window.open.
        webView.getSettings().setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content mode only exists from API 21, so older devices keep their default.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                try {
                    // The hit test extra gives the link URL under the touch. It is null when the
                    // request did not come from a link.
                    String url = view.getHitTestResult().getExtra();
                    if (url != null) {
                        ErrorLogger.log("ProductWebViewFragment onCreateWindow url:" + url);
                        Uri uri = Uri.parse(url);
                        Context ctx = view.getContext();
                        Intent intent = UrlIntentUtil.resolveIntent(ctx, url);
                        if (intent == null) {
                            // Only web URIs fall back to the in-app browser screen, so other
                            // schemes with no resolved Intent reach the new-window path below.
                            if (UrlIntentUtil.isWebUri(uri)) {
                                intent = new Intent(ctx, WebViewActivity.class);
                                intent.putExtra("url", url);
                            }
                        }
                        if (intent != null) {
                            ctx.startActivity(intent);
                            // Returning false tells the WebView that no new window was created,
                            // because the link was sent to an activity instead.
                            return false;
                        }
                    }

                    // Otherwise a new, unattached WebView is handed back through the transport.
                    // setWebView must run before sendToTarget so the page sees the window when the
                    // message is delivered.
                    WebView newWebView = new WebView(view.getContext());
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(newWebView);
                    resultMsg.sendToTarget();

                    return true;
                } catch (Exception ex) {
                    ErrorLogger.logException(ex);
                    // On any error no window is created, and the page simply gets no popup.
                    return false;
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView creates the view, so webView may still be null
        // here.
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

    @Override
    public void onPause() {
        super.onPause();

        if (webView != null) {
            webView.onPause();
        }
    }
}
