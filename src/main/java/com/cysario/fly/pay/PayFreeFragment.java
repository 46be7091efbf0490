/*
 * Shows a checkout intro screen: the introduction is loaded as a URL into a web view, a store
 * picker appears when the checkout lists stores, and the buy button hands the checkout and chosen
 * store to the host activity. newInstance packs the checkout, intro and its "isFami" flag into the
 * arguments. onAttach checks that the host implements IEventListener and that the arguments exist.
 * onCreate sends an analytics screen view, onCreateView builds the UI and click handling, and
 * onViewCreated sets the host's step to 0.
 */
package com.cysario.fly.pay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.pay.model.CheckOutDTO;
import com.cysario.fly.pay.view.StoreView;
import com.cysario.fly.widget.TouchyWebView;
import com.teldebex.e7plife.R;

public class PayFreeFragment extends BaseFragment {
    /**
     * Host activity captured in onAttach; the buy click calls it, so it must be set before any
     * click can happen.
     */
    private IEventListener eventListener;

    public PayFreeFragment() {
    }

    public interface IEventListener {
        void onBuy(View view, CheckOutDTO checkOutDTO, CheckOutDTO.StoreDTO selectedStore);
    }

    /**
     * @param introduction 頁面說明
     * @param theme 主題色
     */
    public static PayFreeFragment newInstance(CheckOutDTO checkOutDTO, String introduction, int theme) {
        Bundle args = new Bundle();
        args.putSerializable("data", checkOutDTO);
        args.putString("intro", introduction);                                  // 頁面說明
        // The flag is copied out of the DTO here so that onCreate can pick its analytics name with
        // a plain boolean lookup.
        args.putBoolean("isFami", checkOutDTO.isFami());                        // 是否為全家檔
        PayFreeFragment fragment = new PayFreeFragment();
        fragment.setArguments(args);
        fragment.setPageTheme(theme);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.pay_free_activity, container, false);
        setRootView(view);

        final Button buyButton = (Button) findCachedView(R.id.btnBuy);
        final WebView wvRightDetail = (TouchyWebView) findCachedView(R.id.wvRightDetail);

        // Mixed content mode exists only from API 21; on older devices the WebView's default
        // handling applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wvRightDetail.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        wvRightDetail.setWebChromeClient(new WebChromeClient());
        // Logs every URL the view starts loading, redirects included, then keeps the default
        // behaviour.
        wvRightDetail.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtils.logDebug("PayFreeFragment", "url = " + url);
                super.onPageStarted(view, url, favicon);
            }
        });

        final StoreView storeView = (StoreView) findCachedView(R.id.storeView);

        final CheckOutDTO checkOutDTO = (CheckOutDTO) getArguments().getSerializable("data");
        // A null or empty store list hides the picker, so the buy click below skips the store
        // check in the same case.
        if (checkOutDTO.getStores() != null && checkOutDTO.getStores().size() > 0) {
            storeView.setVisibility(View.VISIBLE);
            storeView.setStores(checkOutDTO.getStores());
        } else {
            storeView.setVisibility(View.GONE);
        }

        // The separator above the picker follows its visibility, so both appear or vanish
        // together.
        findCachedView(R.id.storeTopLine).setVisibility(storeView.getVisibility());

        // The "intro" argument is treated as a URL to load, not as text to display.
        wvRightDetail.loadUrl(getArguments().getString("intro"));
        

        buyButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckOutDTO checkOutDTO = (CheckOutDTO) getArguments().getSerializable("data");

                // a store must be picked first when the deal offers stores
                if (checkOutDTO.getStores() != null && checkOutDTO.getStores().size() > 0) {
                    // With stores offered and none chosen, the click is redirected to the store
                    // view's own click handling and the purchase does not proceed.
                    if (storeView.getCurrentStore() == null) {
                        storeView.performClick();
                        return;
                    }
                }

                // Disabling first stops a second tap from firing onBuy twice; nothing here
                // re-enables it, and the listener receives the button as v.
                v.setEnabled(false);
                eventListener.onBuy(v, checkOutDTO, storeView == null ? null : storeView.getCurrentStore());
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((PayFreeActivity)getActivity()).setStep(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.sendAppView(getArguments().getBoolean("isFami") ? "全家檔權益說明" : "0元檔權益說明");
    }

    @Override
    public void onAttach(Activity activity) {
        // Both checks run before super.onAttach, so a wrong host or a fragment built without
        // newInstance fails at attach time instead of later in onCreateView or a click.
        if (!(activity instanceof IEventListener)) {
            throw new ClassCastException("activity must implements PayFreeFragment.IEventListener!!");
        }
        if (!getArguments().containsKey("data") || !getArguments().containsKey("intro")) {
            throw new IllegalArgumentException("please use function newInstance(checkOut, introduction, theme)");
        }
        eventListener = (PayFreeFragment.IEventListener) activity;

        super.onAttach(activity);
    }
}
