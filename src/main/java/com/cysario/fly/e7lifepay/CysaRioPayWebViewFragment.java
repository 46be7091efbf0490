/*
 * Loads a card verification page in a WebView and watches every page start for two postback URLs:
 * first the postback URL of the auth DTO passed in, then the postback URL of the DTO returned by
 * the authorization request. When the first postback carries ret_code "00", the fragment sends the
 * stored card details for authorization and loads the redirect URL that comes back. When the
 * second carries "00", it requests the card result and hands the response to the host. Other
 * codes, load errors, SSL errors and request failures go to the host as a VerifyResultDTO,
 * followed by a switch to the VerifyResult page. The host activity must implement
 * CysaRioPayPageListener, and withAuthParams must supply a non-null auth DTO, because initWebView
 * loads its redirect URL unchecked.
 */
package com.cysario.fly.e7lifepay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.common.model.ApiError;
import com.cysario.fly.e7lifepay.model.CreditCardApi;
import com.cysario.fly.e7lifepay.model.CreditCardAuthDTO;
import com.cysario.fly.e7lifepay.model.CreditCardApiImpl;
import com.cysario.fly.e7lifepay.model.CreditCardManager;
import com.cysario.fly.e7lifepay.model.CreditCardResponseDTO;
import com.cysario.fly.e7lifepay.model.CysaRioPayConfig;
import com.cysario.fly.e7lifepay.model.CysaRioPayCreditCard;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageEnum;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageListener;
import com.cysario.fly.e7lifepay.model.VerifyResultDTO;
import com.teldebex.e7plife.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class CysaRioPayWebViewFragment extends BaseFragment {

    private String className = getClass().getName();
    private CysaRioPayPageListener pageListener;
    /**
     * authDto comes from the arguments and supplies the first redirect URL, the first postback
     * prefix and the auth key for both requests. responseAuthDto is set only in the authorization
     * success callback, so the result prefix stays empty, and never matches, until then.
     */
    private CreditCardAuthDTO authDto,
            responseAuthDto;
    /**
     * Created in onCreateView and released in onDestroyView, so it lives exactly as long as the
     * view.
     */
    private CreditCardApi paymentHandler;
    private CysaRioPayPageEnum pageType = CysaRioPayPageEnum.WebViewAuth;
    private CysaRioPayCreditCard creditCard;
    private WebView webView;
    /**
     * Created on first use by showProgress and set back to null in onDestroyView.
     */
    ProgressDialog progressDialog;

    public static CysaRioPayWebViewFragment newInstance() {
        CysaRioPayWebViewFragment fragment = new CysaRioPayWebViewFragment();
        return fragment;
    }

    /**
     * Both objects are stored as serializable arguments so they come back with the fragment, and
     * onCreate reads them under the same keys. Returning this lets the call chain directly after
     * newInstance.
     */
    public CysaRioPayWebViewFragment withAuthParams(CreditCardAuthDTO authDto, CysaRioPayCreditCard creditCard) {
        Bundle args = new Bundle();
        args.putSerializable("auth_dto", authDto);
        args.putSerializable("credit_card", creditCard);
        setArguments(args);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            authDto = (CreditCardAuthDTO) getArguments().getSerializable("auth_dto");
            creditCard = (CysaRioPayCreditCard) getArguments().getSerializable("credit_card");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        paymentHandler = new CreditCardApiImpl();
        View rootView = inflater.inflate(R.layout.cysario_pay_webview_fragment, container, false);
        setRootView(rootView);
        initWebView();

        return rootView;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast failure is rethrown with a message naming the listener interface, so a host
        // that lacks it fails at attach time rather than at the first callback.
        try {
            this.pageListener = (CysaRioPayPageListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCysaRioPayPageListener");
        }
    }

    @Override
    public void onDetach() {
        // Cleared on detach so late callbacks find null; reportLoadError and the result-postback
        // branch check for it before use.
        this.pageListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Releases the handler before dismissing the dialog. Any exception is only logged, so
        // super.onDestroyView still runs.
        try {
            if (this.paymentHandler != null) {
                this.paymentHandler.release();
            }
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Set to null so the next showProgress builds a new dialog against the
                // then-current activity.
                progressDialog = null;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        super.onDestroyView();
    }

    private void initWebView() {
        webView = (WebView) findView(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);  //支援縮放
        webSettings.setBuiltInZoomControls(true); //啟用內建縮放裝置
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient());
        // The anonymous config reads the fragment fields on each call instead of copying them, so
        // the client picks up responseAuthDto once the authorization callback assigns it.
        webView.setWebViewClient(new AuthRedirectClient().withConfig(new PaymentConfig() {
            @Override
            public CreditCardApi getPaymentHandler() {
                return paymentHandler;
            }

            @Override
            public String getAuthReturnPrefix() {
                // Adding "?" means that removing the prefix from a matching URL leaves only the
                // query string. An empty result when there is no DTO is treated as no match by the
                // client's length check.
                return authDto == null ? "" : authDto.getPostBackUrl() + "?";
            }

            @Override
            public String getResultReturnPrefix() {
                return responseAuthDto == null ? "" : responseAuthDto.getPostBackUrl() + "?";
            }
        }));

        // Shown before the first load; the "00" authorization success path, the non-"00" paths and
        // the error paths dismiss it.
        showProgress(true);

        webView.loadUrl(authDto.getRedirectUrl());

    }


    /**
     * Builds the dialog once, with the OTP message, then only shows or dismisses that same
     * instance.
     */
    private void showProgress(boolean isShow) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.e7lifepay_auth_otp_msg));
        }
        if (isShow) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }

    }

    /**
     * Lets AuthRedirectClient read the handler and both prefixes from the fragment at the moment
     * each page starts.
     */
    public interface PaymentConfig {

        CreditCardApi getPaymentHandler();

        String getAuthReturnPrefix();

        String getResultReturnPrefix();
    }

    class AuthRedirectClient extends WebViewClient {

        PaymentConfig config;
        /**
         * Both prefixes are refreshed from config at every onPageStarted; an empty prefix disables
         * its branch.
         */
        String authPrefix = "";
        String resultPrefix = "";
        String retCodeParam = "ret_code";
        String retMsgParam = "ret_msg";

        public AuthRedirectClient withConfig(PaymentConfig config) {
            this.config = config;
            return this;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the requested URL in this same WebView instead of handing it to another app,
            // and returns false.
            view.loadUrl(url); //重新載入原本點選的網頁
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The base implementation cancels the request, then the SslError text is reported to
            // the host as a "-1" result.
            super.onReceivedSslError(view, handler, error);
            reportLoadError(error.toString());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        /**
         * Holds the last URL-decoded ret_msg; both non-"00" branches overwrite it before
         * reporting.
         */
        String decodedMessage = "";

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // The prefixes are read again on every start because the result prefix only becomes
            // non-empty after authorization succeeds.
            if (this.config != null) {
                authPrefix = this.config.getAuthReturnPrefix();
                resultPrefix = this.config.getResultReturnPrefix();
            }

            // Matching uses contains, not startsWith. The length check keeps an empty prefix from
            // matching every URL.
            if (authPrefix.length() > 0 && url.contains(authPrefix)) {

                String[] urlParam = url.replace(authPrefix, "").split("&");
                Map<String, String> map = new HashMap<String, String>();
                for (int i = 0; i < urlParam.length; i++) {
                    String[] param = urlParam[i].split("=");
                    String value = param.length == 2 ? param[1] : "";
                    map.put(param[0], value);
                }

                // Stops the postback page and blanks the view so the postback itself is never
                // shown; the next real page comes from the authorization response.
                view.stopLoading();
                view.loadUrl("about:blank");


                //驗證通過則進行授權
                final CreditCardApi paymentHandle = this.config.getPaymentHandler();
                // Only ret_code "00" with a non-null handler sends the authorization request;
                // every other code goes to the else branch and is reported as is.
                if ((map.get(retCodeParam).equals("00")) && paymentHandle != null) {
                    String platform, memberId;
                    try {
                        platform = CysaRioPayConfig.getPlatform();
                        memberId = CysaRioPayConfig.getMemberID();

                    } catch (ClassCastException e) {
                        // The failure is rethrown with a message naming the interface the
                        // application class must implement.
                        throw new ClassCastException(getActivity()
                                .getApplication().toString()
                                + " must implement IE7LifePayApp");
                    }

                    // Sends the platform, member ID, the card's phone, number, expiry and CVV2
                    // from the arguments, plus the auth key from authDto.
                    paymentHandle.requestCreditCardAuth(
                            platform,
                            memberId,
                            creditCard.getPhone(),
                            creditCard.getNumber(),
                            creditCard.getDateParam(),
                            creditCard.getCcv2(),
                            authDto.getAuthKey(),
                            new CreditCardApi.AuthCallback() {
                                @Override
                                public void onSuccess(int request, CreditCardAuthDTO response, String responseStr, ApiError apiError) {
                                    // Saving the response turns on the result prefix for the next
                                    // onPageStarted, and the WebView then follows the response's
                                    // redirect URL.
                                    responseAuthDto = response;
                                    webView.loadUrl(responseAuthDto.getRedirectUrl());
                                    showProgress(false);

                                }

                                @Override
                                public void onFailure(int request, int statusCode, Void response, String error) {
                                    try {
                                        // Check if this Fragment is still added to its parent Activity
                                        if (!isUnavailable()) {
                                            showProgress(false);
                                            // Reports "-1" with a message built by StringUtils
                                            // from the error, request and status code, but only
                                            // while the fragment is still available; any exception
                                            // is only logged.
                                            pageListener.onVerifyResult(buildVerifyResult("-1", StringUtils.getErrorMessage(getContext(), error, request, statusCode)));
                                            pageListener.onPageChange(CysaRioPayPageEnum.VerifyResult);
                                        }
                                    } catch (Exception ex) {
                                        ErrorLogger.log(ex);
                                    }
                                }
                            });
                } else {
                    try {
                        showProgress(false);
                        // ret_msg is decoded as UTF-8 and reported with the original ret_code. If
                        // decoding throws, the exception is only logged and the host is not
                        // notified.
                        decodedMessage = URLDecoder.decode(map.get(retMsgParam), "UTF-8");
                        pageListener.onVerifyResult(buildVerifyResult(map.get(retCodeParam), decodedMessage));
                        pageListener.onPageChange(CysaRioPayPageEnum.VerifyResult);
                    } catch (UnsupportedEncodingException e) {
                        ErrorLogger.log(e);
                    }
                }
            } else if (resultPrefix.length() > 0 && url.contains(resultPrefix)) {
                // Parses the result postback query the same way as the authorization postback.
                String[] urlParam = url.replace(resultPrefix, "").split("&");
                Map<String, String> map = new HashMap<String, String>();
                for (int i = 0; i < urlParam.length; i++) {
                    String[] param = urlParam[i].split("=");
                    String value = param.length == 2 ? param[1] : "";
                    map.put(param[0], value);
                }

                view.stopLoading();
                view.loadUrl("about:blank");

                // Without a listener the branch stops after blanking the view, so no result
                // request is sent.
                if (pageListener == null)
                    return;

                if (map.get(retCodeParam).equals("00")) {
                    String memberId;
                    String cardData;
                    try {
                        memberId = CysaRioPayConfig.getMemberID();
                        // Looks up the stored card data for this member before requesting the
                        // result.
                        cardData = new CreditCardManager(getActivity(), memberId).getCardData();

                    } catch (ClassCastException e) {
                        throw new ClassCastException(getActivity()
                                .getApplication().toString()
                                + " must implement IE7LifePayApp");
                    }
                    // The host receives the "00" code with an empty message first; the credit card
                    // response follows in onSuccess.
                    pageListener.onVerifyResult(buildVerifyResult(map.get(retCodeParam), ""));
                    // Uses the fragment's own paymentHandler field rather than the one from
                    // config, together with the auth key from the original authDto.
                    paymentHandler.requestCreditCardResult(
                            CysaRioPayConfig.getPlatform(),
                            memberId,
                            authDto.getAuthKey(),
                            cardData,
                            map.get(retCodeParam),
                            new CreditCardApi.ResultCallback() {
                                @Override
                                public void onSuccess(int request, CreditCardResponseDTO response, String responseStr, ApiError apiError) {
                                    pageListener.onCreditCardResponse(response);
                                    pageListener.onPageChange(CysaRioPayPageEnum.VerifyResult);
                                }

                                @Override
                                public void onFailure(int request, int statusCode, Void response, String error) {
                                    try {
                                        // Check if this Fragment is still added to its parent Activity
                                        if (!isUnavailable()) {
                                            showProgress(false);
                                            pageListener.onVerifyResult(buildVerifyResult("-1", StringUtils.getErrorMessage(getContext(), error, request, statusCode)));
                                            pageListener.onPageChange(CysaRioPayPageEnum.VerifyResult);
                                        }
                                    } catch (Exception ex) {
                                        ErrorLogger.log(ex);
                                    }
                                }
                            });
                } else {
                    try {
                        showProgress(false);
                        decodedMessage = URLDecoder.decode(map.get(retMsgParam), "UTF-8");
                        pageListener.onVerifyResult(buildVerifyResult(map.get(retCodeParam), decodedMessage));
                        pageListener.onPageChange(CysaRioPayPageEnum.VerifyResult);
                    } catch (UnsupportedEncodingException e) {
                        ErrorLogger.log(e);
                    }
                }

            } else {
                // URLs matching neither prefix get the default page-start handling.
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The error description is passed to the host as a "-1" result.
            reportLoadError(description);
        }

        /**
         * Dismisses the dialog and reports "-1" with the message, only while the fragment is
         * available and a listener is set. Exceptions are logged, never thrown into the WebView
         * callback.
         */
        private void reportLoadError(String message) {
            try {
                if (!isUnavailable() && pageListener != null) {
                    showProgress(false);
                    pageListener.onVerifyResult(buildVerifyResult("-1", message));
                    pageListener.onPageChange(CysaRioPayPageEnum.VerifyResult);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }


        /**
         * Wraps a result code and message in a new VerifyResultDTO for the host.
         */
        public VerifyResultDTO buildVerifyResult(String resultcode, String message) {
            VerifyResultDTO result = new VerifyResultDTO();
            result.setResultcode(resultcode);
            result.setMessage(message);
            return result;
        }
    }
}
