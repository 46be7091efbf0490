/*
 * Shows an authentication page in a WebView and turns the page's redirects into payment API calls
 * and updates to the hosting activity. onCreate reads the arguments stored by setAuthData.
 * onCreateView then builds the API client and loads the first redirect URL. AuthWebViewClient
 * checks every page start for the first postback; on code "00" it sends the card to
 * authorizeCreditCard, whose reply supplies a second redirect and postback. A "00" at that second
 * postback queries the card, and each outcome reaches the activity through PaymentViewListener,
 * which onAttach requires and onDestroy clears.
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
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.common.model.ResponseInfo;
import com.cysario.fly.e7lifepay.model.CreditCardAuthDTO;
import com.cysario.fly.e7lifepay.model.CreditCardResponseDTO;
import com.cysario.fly.e7lifepay.model.CysaRioPayConfig;
import com.cysario.fly.e7lifepay.model.CysaRioPayCreditCard;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageEnum;
import com.cysario.fly.e7lifepay.model.CysaRioPayStorage;
import com.cysario.fly.e7lifepay.model.PaymentApi;
import com.cysario.fly.e7lifepay.model.PaymentApiClient;
import com.cysario.fly.e7lifepay.model.PaymentViewListener;
import com.cysario.fly.e7lifepay.model.VerifyResultDTO;
import com.teldebex.e7plife.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class CreditCardAuthFragment2 extends BaseFragment {

    public CreditCardAuthFragment2() {
        getClass().getName();
        CysaRioPayPageEnum currentPage = CysaRioPayPageEnum.WebViewAuth;
    }

    /**
     * Needs creditCardAuth from the arguments, since the last line loads its redirect URL. The
     * anonymous provider reads the fragment's fields on each call instead of copying them, so a
     * retryCardAuth set later in a callback is seen at the next page start.
     */
    private void setupWebView2() {
        webView = (WebView) findCachedView(R.id.webview);


        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true); // Enable Zoom control
        settings.setBuiltInZoomControls(true);  // Enable pinch to Zoom
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // From API 21 on, an HTTPS page may not load HTTP subresources; older versions skip
            // the call because the method does not exist there.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setWebViewClient(new WebViewClient());

        webView.setWebViewClient(new AuthWebViewClient().setUrlProvider(new AuthUrlProvider() {
            @Override
            public PaymentApi getService() {
                return service;
            }

            @Override
            public String getPostBackUrl() {
                // Appends "?" so the match covers the postback address up to its query string;
                // with no auth data it returns empty, which switches off the first postback check.
                return creditCardAuth==null ? "" : (creditCardAuth.getPostBackUrl()+"?");
            }

            @Override
            public String getRetryPostBackUrl() {
                // Stays empty until authorizeCreditCard succeeds and sets retryCardAuth, so the
                // retry branch cannot match before then.
                return retryCardAuth==null ? "" : (retryCardAuth.getPostBackUrl()+"?");
            }
        }));

        this.showProgress(true);
        this.webView.loadUrl(this.creditCardAuth.getRedirectUrl());
    }

    public static CreditCardAuthFragment2 newInstance(){
        return new CreditCardAuthFragment2();
    }

    ProgressDialog progressDialog;
    /**
     * Creates the dialog on first use, so it needs an attached activity; later calls reuse it and
     * only show or dismiss it.
     */
    private void showProgress(boolean isShow) {
        if(this.progressDialog==null){
            this.progressDialog = new ProgressDialog(this.getActivity());
            this.progressDialog.setMessage(this.getString(R.string.e7lifepay_auth_otp_msg));
        }

        if(isShow){
            this.progressDialog.show();
        }else{
            this.progressDialog.dismiss();
        }
    }


    private PaymentApi service;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new API client is built for each view; onDestroyView releases it.
        service = new PaymentApiClient();

        View view = inflater.inflate(R.layout.cysario_pay_webview_fragment, container, false);
        super.setRootView(view);
        this.setupWebView2();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Release errors are logged and swallowed so that super.onDestroyView still runs.
        try {
            if (this.service != null) {
                this.service.release();
            }
        }catch (Exception e) {
            LogUtils.logException(e);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The retry postback branch returns early when this is null.
        pageListener = null;
        super.onDestroy();
    }

    private PaymentViewListener pageListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time, with a clearer message, if the activity does not implement
            // PaymentViewListener.
            pageListener = (PaymentViewListener)activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCysaRioPayPageListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setAuthData must have run before the fragment is created, because setupWebView2 reads
        // creditCardAuth.
        if (getArguments() != null) {
            creditCardAuth = (CreditCardAuthDTO) getArguments().getSerializable("auth_dto");
            creditCard = (CysaRioPayCreditCard) getArguments().getSerializable("credit_card");
        }
    }

    /**
     * Lets the WebView client read the service and both postback URLs from the fragment at the
     * moment it needs them.
     */
    public interface AuthUrlProvider{
        PaymentApi getService();
        String getRetryPostBackUrl();
        String getPostBackUrl();
    }

    /**
     * retCodeKey and retMsgKey name the query parameters the postbacks carry; decodedMessage keeps
     * the last decoded message.
     */
    class AuthWebViewClient extends WebViewClient {
        String postBackUrl = "", retryPostBackUrl = "";
        AuthUrlProvider urlProvider;

        String retCodeKey = "ret_code", retMsgKey = "ret_msg";
        String decodedMessage = "";

        /**
         * Returns this so the client can be built and configured in one expression.
         */
        public AuthWebViewClient setUrlProvider(AuthUrlProvider provider){
            urlProvider = provider;
            return this;
        }

        public VerifyResultDTO createVerifyResult(String code, String msg){
            VerifyResultDTO vr = new VerifyResultDTO();
            vr.setResultcode(code);
            vr.setMessage(msg);
            return vr;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link in this same WebView and returns true, so navigation never leaves
            // for another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Refreshes both URLs on every page start, so the retry URL is picked up once
            // retryCardAuth is set.
            if(urlProvider!=null){
                postBackUrl = urlProvider.getPostBackUrl();
                retryPostBackUrl = urlProvider.getRetryPostBackUrl();
            }

            // E.g. with postBackUrl "<postback>?" and url "<postback>?ret_code=00&ret_msg=OK", the
            // replace leaves "ret_code=00&ret_msg=OK", which gives ret_code "00" and ret_msg "OK".
            // A pair with no "=", or with more than one, maps to an empty value, and a repeated
            // key keeps its last value.
            if(postBackUrl.length()>0 && url.contains(postBackUrl)) {
                url = url.replace(postBackUrl, "");
                String[] strs = url.split("&");
                HashMap<String, String> map = new HashMap<>();

                for (int i = 0; i < strs.length; i++) {
                    String[] tmps = strs[i].split("=");
                    map.put(tmps[0], tmps.length==2 ? tmps[1] : "");
                }

                // Stops the postback page and blanks the view before the result is reported.
                view.stopLoading();
                view.loadUrl("about:blank");
                final PaymentApi apiService = urlProvider.getService();

                // Any code other than "00", or a missing service, ends the flow here with the
                // decoded ret_msg; e.g. "Card%20declined" becomes "Card declined", and "+" becomes
                // a space.
                if(!map.get(retCodeKey).equals("00") || apiService == null){

                    try {
                        showProgress(false);
                        decodedMessage = URLDecoder.decode(map.get(retMsgKey), "UTF-8");
                        pageListener.showVerifyResult(createVerifyResult(map.get(retCodeKey), decodedMessage));
                        pageListener.navigateToPage(CysaRioPayPageEnum.VerifyResult);
                    } catch (UnsupportedEncodingException e) {
                        LogUtils.logException(e);
                    }

                    return;
                }


                String platform = "", memberID = "";
                try{
                    platform = CysaRioPayConfig.getPlatform();
                    memberID = CysaRioPayConfig.getMemberID();
                } catch (ClassCastException e){
                    throw new ClassCastException(getActivity().getApplication().toString() + " must implement IE7LifePayApp");
                }

                // Sends the card details with the first auth key; a successful reply is a second
                // auth DTO for the retry step.
                apiService.authorizeCreditCard(platform, memberID, creditCard.getPhone(), creditCard.getNumber(), creditCard.getDateParam(), creditCard.getCcv2(), creditCardAuth.getAuthKey(), new PaymentApi.CreditCardAuthCallback(){

                    @Override
                    public void onFailure(int httpStatusCode, int errorCode, Void Void, String errorMsg) {

                        try {
                            if (!isPageUnavailable()) {
                                showProgress(false);
                                // Result code "-1" marks a failed API call; the message text comes
                                // from FlyTextUtils.getErrorMessage.
                                pageListener.showVerifyResult(createVerifyResult("-1", FlyTextUtils.getErrorMessage(getContext(), errorMsg, httpStatusCode, errorCode)));
                                pageListener.navigateToPage(CysaRioPayPageEnum.VerifyResult);
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }

                    @Override
                    public void onSuccess(int httpStatusCode, CreditCardAuthDTO creditCardAuthDTO, String rawJson, ResponseInfo responseInfo) {
                        // Storing the reply makes getRetryPostBackUrl non-empty, so the postback
                        // of the page loaded next can match the retry branch.
                        CreditCardAuthFragment2.this.retryCardAuth = creditCardAuthDTO;
                        CreditCardAuthFragment2.this.webView.loadUrl(CreditCardAuthFragment2.this.retryCardAuth.getRedirectUrl());
                        CreditCardAuthFragment2.this.showProgress(false);
                    }

                });


            }else if (retryPostBackUrl.length()>0 && url.contains(retryPostBackUrl) ) {
                // Parses the query string the same way as the first postback.
                url = url.replace(retryPostBackUrl, "");
                String[] strs = url.split("&");
                HashMap<String, String> map = new HashMap<>();

                for(int i = 0; i < strs.length; i++){
                    String[] tmps = strs[i].split("=");
                    map.put(tmps[0], tmps.length==2 ? tmps[1] : "");
                }

                view.stopLoading();
                view.loadUrl("about:blank");

                if(pageListener==null){
                    return;
                }

                // Uses the device key stored for this member as the token, and passes the original
                // auth key and the "00" code to queryCreditCard.
                if(map.get(retCodeKey).equals("00")){

                    String memberID = "";
                    String token = "";
                    try{
                        memberID = CysaRioPayConfig.getMemberID();
                        CysaRioPayStorage storage = new CysaRioPayStorage(getActivity(), memberID);
                        token = storage.getDeviceKey();

                    } catch (ClassCastException e){
                        throw new ClassCastException(getActivity().getApplication().toString() + " must implement IE7LifePayApp");
                    }

                    // Reports code "00" with an empty message before the query; the query then
                    // reports either through showCreditCard or with a "-1" result.
                    CreditCardAuthFragment2.this.pageListener.showVerifyResult(createVerifyResult(map.get(retCodeKey), ""));
                    CreditCardAuthFragment2.this.service.queryCreditCard(CysaRioPayConfig.getPlatform(), memberID, CreditCardAuthFragment2.this.creditCardAuth.getAuthKey(), token, map.get(retCodeKey), new PaymentApi.CreditCardResponseCallback(){
                        @Override
                        public void onFailure(int httpStatus, int code, Void aVoid, String s) {
                            try {
                                if (!isPageUnavailable()) {
                                    showProgress(false);
                                    pageListener.showVerifyResult(createVerifyResult("-1", FlyTextUtils.getErrorMessage(getContext(), s, httpStatus, code)));
                                    pageListener.navigateToPage(CysaRioPayPageEnum.VerifyResult);
                                }
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }

                        @Override
                        public void onSuccess(int i, CreditCardResponseDTO creditCardResponseDTO, String s, ResponseInfo responseInfo) {
                            CreditCardAuthFragment2.this.pageListener.showCreditCard(creditCardResponseDTO);
                            CreditCardAuthFragment2.this.pageListener.navigateToPage(CysaRioPayPageEnum.VerifyResult);
                        }

                    });

                }else{
                    // A retry code other than "00" is reported with its decoded message, as in the
                    // first branch.
                    try {
                        showProgress(false);
                        decodedMessage = URLDecoder.decode(map.get(retMsgKey), "UTF-8");
                        pageListener.showVerifyResult(createVerifyResult(map.get(retCodeKey), decodedMessage));
                        pageListener.navigateToPage(CysaRioPayPageEnum.VerifyResult);
                    } catch (UnsupportedEncodingException e) {
                        LogUtils.logException(e);
                    }
                }
            }else{
                // Any other page starts normally.
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    private WebView webView;
    /**
     * creditCardAuth drives the first round and retryCardAuth the second; creditCard supplies the
     * details sent to authorizeCreditCard.
     */
    private CreditCardAuthDTO creditCardAuth, retryCardAuth;
    private CysaRioPayCreditCard creditCard;

    /**
     * Stores both objects under the keys that onCreate reads; returns this so it can chain after
     * newInstance.
     */
    public CreditCardAuthFragment2 setAuthData(CreditCardAuthDTO dto, CysaRioPayCreditCard creditCard){
        Bundle args = new Bundle();
        args.putSerializable("auth_dto", dto);
        args.putSerializable("credit_card", creditCard);
        setArguments(args);
        return this;
    }
}
