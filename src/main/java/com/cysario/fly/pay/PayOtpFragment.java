/*
 * Runs the OTP step of a payment inside a WebView. onAttach reads the PaymentTempDTO from the
 * arguments and the host as result listener. onCreateView then builds the WebView and loads the
 * DTO's HPP URL, and pageClient checks every page start for the OTP finish URL. When that URL
 * appears, its code and message parameters decide whether the listener gets PaySuccess or
 * PayFailed with the same DTO. chromeClient drives the progress bar, and onDestroyView and
 * onDetach release the WebView and the listener.
 */
package com.cysario.fly.pay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.Config;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.pay.model.PaymentTempDTO;
import com.teldebex.e7plife.R;


/**
 * OTP 驗證
 */
public class PayOtpFragment extends BaseFragment {

    String TAG = this.getClass().getSimpleName();

    private WebView webView;
    private RelativeLayout webViewContainer;
    private ProgressBar progressBar;
    // Callback methods trigger by the web view.
    private OnOtpResultListener resultListener;
    // OTP api callback url prefix
    public String otpFinishUrlPrefix = "https://"
            + Config.getAppHost()
            + "/ppon/OTPFinish?";
    /**
     * Set from the "payment_temp" argument in onAttach. onCreateView reads its HPP URL, and the
     * finish handler writes the failure code and message into it.
     */
    private PaymentTempDTO paymentTemp;

    /**
     * Checks each navigation as it starts. A URL beginning with otpFinishUrlPrefix is handled here
     * and not passed to the base client.
     */
    private WebViewClient pageClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtils.logAndRecordError("url=" + url);
            // 根據網址判斷OTP結果 (成功、失敗)
            if (url.startsWith(otpFinishUrlPrefix)) {
                {
                    // Parse the OTP result.
                    Uri uri = Uri.parse(url);
                    // Example: "...OTPFinish?code=0&message=ok" gives result "0" and PaySuccess.
                    // "code=12" gives reply code 12 and PayFailed. With no code parameter, result
                    // is null and the failure path runs.
                    String result = uri.getQueryParameter("code");
                    String message = uri.getQueryParameter("message");
                    String resultMessage = message;
                    // Pass the result with PaymentTempDTO back to the listener.
                    view.stopLoading();
                    // The finish page is stopped and replaced by a blank page before the listener
                    // is told.
                    view.loadUrl("about:blank");
                    // With no listener, for example after onDetach cleared it, the result is
                    // dropped.
                    if (resultListener != null) {
                        // '0' = ok.
                        if (result != null && result.equals("0")) {
                            resultListener.onOtpResult(PayActivity.PayStep.PaySuccess, paymentTemp);
                        } else {
                            try {
                                // Integer.valueOf throws NumberFormatException for a missing or
                                // non-numeric code. It is logged, the DTO keeps its earlier reply
                                // code, and PayFailed is still sent.
                                paymentTemp.setReplyCode(Integer.valueOf(result));
                            } catch (NumberFormatException e) {
                                LogUtils.logException(e);
                            }
                            paymentTemp.setReplyMessage(resultMessage);
                            resultListener.onOtpResult(PayActivity.PayStep.PayFailed, paymentTemp);
                        }
                    }

                }
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {
        // For progress bar
        public void onProgressChanged(WebView view, int progress) {
            // Progress runs from 0 to the maximum of 100 set in onCreateView. The bar hides when
            // it reaches 100 and shows again for any lower value.
            try {
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                    if (progress == progressBar.getMax()) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }
    };

    /**
     * 建構子
     */
    public PayOtpFragment() {
    }

    /**
     * Stores the DTO under "payment_temp", the key onAttach reads back.
     */
    public static PayOtpFragment newInstance(int theme, PaymentTempDTO paymentTemp) {
        PayOtpFragment fragment = new PayOtpFragment();

        Bundle data = new Bundle();
        data.putSerializable("payment_temp", paymentTemp);

        fragment.setArguments(data);
        fragment.setPageTheme(theme);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pay_otp_fragment, container, false);

        FrameLayout webContainer = (FrameLayout) view.findViewById(R.id.container);
        // The web_activity layout is added to the container first. rlWebViewContainer and
        // progressbar are looked up from the root afterwards, so the search covers the added
        // layout too.
        View webview = View.inflate(getContext(), R.layout.web_activity, null);
        webContainer.addView(webview);

        webViewContainer = (RelativeLayout) view.findViewById(R.id.rlWebViewContainer);

        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        progressBar.setMax(100);
        progressBar.setProgress(0);

        // If the WebView cannot be created, the view is returned without one, and onDestroyView
        // then skips cleanup because webView is null.
        try {
            webView = null;
            webView = new WebView(getContext());
            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
            e.printStackTrace();
            return view;
        }

        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        // The default user agent is passed through FlyApp.buildUserAgent and set back on the
        // settings.
        String userAgentString = settings.getUserAgentString();
        userAgentString = FlyApp.getInstance().buildUserAgent(userAgentString);
        settings.setUserAgentString(userAgentString);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        // From API 21 on, an HTTPS page may not load HTTP content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.setWebViewClient(pageClient);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebChromeClient(chromeClient);
        webViewContainer.addView(webView);

        // 開啟網址
        String url = paymentTemp.getHppUrl();
        LogUtils.logAndRecordError("OTP URL = " + url);
        webView.loadUrl(url);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The WebView is detached from its container before destroy, and the field is cleared so a
        // second call does nothing.
        if (webView != null) {
            webViewContainer.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a page start after detach does not call back into the old activity.
        resultListener = null;
    }

    interface OnOtpResultListener {
        void onOtpResult(PayActivity.PayStep step, PaymentTempDTO paymentTemp);
    }

    /**
     * The arguments are read here, before onCreateView uses paymentTemp. The listener is only
     * assigned when the activity is a PayCallback, by casting it to OnOtpResultListener; a failed
     * cast is rethrown with a message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Bundle data = getArguments();
        if (data != null) {
            paymentTemp = (PaymentTempDTO) data.getSerializable("payment_temp");
        }

        if (activity instanceof PayCallback) {
            try {
                resultListener = (OnOtpResultListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement OnOTPResultListener");
            }
        }
    }
}
