/*
 * Refund confirmation step. It shows one of three bundled HTML notices, chosen by the isCP and
 * isCG arguments, and marks step 2 in the navigation bar. onActivityCreated builds a
 * CashRefundPresenter, which answers through the RefundStepView callbacks to pick what comes next.
 * showLoading embeds the cash refund form inside this page, hideLoading moves to the ATM refund
 * screen, showEmpty to the credit-card screen, and showRetry reveals the cash option. Every
 * callback reads its inputs back from the fragment arguments, and onDestroy releases the
 * presenter.
 */
package com.cysario.fly.order.refundatm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FragmentUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.order.refund.model.ApiReturnTypeList;
import com.cysario.fly.pay.view.PayNavigationView;
import com.teldebex.e7plife.R;

public class RefundConfirmFragment extends ProgressFragment implements RefundStepView {
    private TextView cashView;
    private RefundFragmentPresenter presenter;

    /**
     * Everything is stored as fragment arguments, and showMrt goes under the key "is24H". step
     * becomes the page theme, which the follow-up fragments receive through getPageTheme.
     */
    public static RefundConfirmFragment newInstance(String oid, String reason, boolean isToshop, boolean isCP, boolean isCG, ApiReturnTypeList apiReturnTypeList, String name, String address, int step, boolean showMrt, int isReceive) {
        RefundConfirmFragment fragment = new RefundConfirmFragment();
        fragment.setPageTheme(step);
        fragment.getArguments().putString("oid", oid);
        fragment.getArguments().putString("reason", reason);
        fragment.getArguments().putBoolean("isToshop", isToshop);
        fragment.getArguments().putBoolean("isCP", isCP);
        fragment.getArguments().putBoolean("isCG", isCG);
        fragment.getArguments().putString("name", name);
        fragment.getArguments().putString("address", address);
        fragment.getArguments().putSerializable("refundTypeList", apiReturnTypeList);
        fragment.getArguments().putBoolean("is24H", showMrt);
        fragment.getArguments().putInt("isReceive", isReceive);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_refund_confirm_fragment, container, false);
        setRootView(view);
        boolean isCP = getArguments().getBoolean("isCP", false);
        boolean isCG = getArguments().getBoolean("isCG", false);
        // isCP with isCG loads the coupon certificate page, and isCP alone loads the no-coupon
        // page. Without isCP, the no-certificate page loads whatever isCG is.
        if (isCP) {
            if (isCG) {
                ((WebView) findCachedView(R.id.webView)).loadUrl("file:///android_asset/order_refund_confirm_certificate_coupon.html");
            } else {
                ((WebView) findCachedView(R.id.webView)).loadUrl("file:///android_asset/order_refund_confirm_certificate_no_coupon.html");
            }
        } else {
            ((WebView) findCachedView(R.id.webView)).loadUrl("file:///android_asset/order_refund_confirm_no_certificate.html");
        }
        PayNavigationView navTop = (PayNavigationView) view.findViewById(R.id.nav_top);
        // Marks this screen as step 2 in the navigation bar.
        navTop.setStep(2);
        cashView = (TextView) view.findViewById(R.id.tv_return_cash);
        cashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onCashClick();
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Releases the presenter. If onActivityCreated never ran, presenter is null and the
            // exception is only logged.
            presenter.onComplete();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void showLoading() {
        try {
            String oid = getArguments().getString("oid", "");
            boolean isToshop = getArguments().getBoolean("isToshop", false);
            // Unlike the other readers, "reason" has no default here, so reason can be null.
            String reason = getArguments().getString("reason");
            boolean isCG = getArguments().getBoolean("isCG", false);
            String receiver = getArguments().getString("name", "");
            String address = getArguments().getString("address", "");
            boolean showMrt = getArguments().getBoolean("is24H", false);
            int isReceive = getArguments().getInt("isReceive", -1);
            // The cash refund form goes inside this fragment's fl_return_17cash container with the
            // same pending count, and the toolbar title is left unchanged.
            ProgressFragment atm = RefundToCashFragment.newInstance(oid, reason, isToshop, isCG, receiver, address, getPageTheme(), showMrt, isReceive);
            atm.setPendingCount(getPendingCount());
            FragmentUtils.replaceFragmentNoHistory(getActivity(),
                    R.id.fl_return_17cash, atm);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void hideLoading() {
        try {
            String oid = getArguments().getString("oid", "");
            boolean isToshop = getArguments().getBoolean("isToshop", false);
            String reason = getArguments().getString("reason", "");
            boolean isCG = getArguments().getBoolean("isCG", false);
            String receiver = getArguments().getString("name", "");
            String address = getArguments().getString("address", "");
            boolean showMrt = getArguments().getBoolean("is24H", false);
            int isReceive = getArguments().getInt("isReceive", -1);
            ProgressFragment atm = AtmRefundFragment.newAtmInstance(oid, reason, isToshop, isCG, receiver, address, getPageTheme(), showMrt, isReceive);
            atm.setPendingCount(getPendingCount());
            // The current title is passed along before setActionBarTitleRes replaces it with the
            // ATM title, so these two calls must stay in this order.
            FragmentUtils.replaceFragment(getActivity(),
                    getPendingCount(), atm, getActionBarTitle());
            setActionBarTitleRes(R.string.order_refund_confirm_atm_title);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String reason = getArguments().getString("reason", "");
        String oid = getArguments().getString("oid", "");
        ApiReturnTypeList refundTypeList = (ApiReturnTypeList) getArguments().getSerializable("refundTypeList");
        // The presenter is built only here. The cash click listener and onDestroy both use it.
        presenter = new CashRefundPresenter(this, refundTypeList, oid, reason);
        presenter.setOrderId(oid);
    }

    @Override
    public void showRetry() {
        // Only reveals the cash option. Clicking it calls presenter.onCashClick.
        try {
            cashView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void showEmpty() {
        //showCreditCard
        try {
            String oid = getArguments().getString("oid", "");
            boolean isToshop = getArguments().getBoolean("isToshop", false);
            String reason = getArguments().getString("reason", "");
            boolean isCP = getArguments().getBoolean("isCG", false);
            String name = getArguments().getString("name", "");
            String address = getArguments().getString("address", "");
            boolean showMrt = getArguments().getBoolean("is24H", false);
            int isReceive = getArguments().getInt("isReceive", -1);
            // As in hideLoading, the current title is handed over before it switches to the
            // credit-card title.
            ProgressFragment atm = CreditCardRefundFragment.newCreditCardInstance(oid, reason, isToshop, isCP, name, address, getPageTheme(), showMrt, isReceive);
            atm.setPendingCount(getPendingCount());
            FragmentUtils.replaceFragment(getActivity(),
                    getPendingCount(), atm, getActionBarTitle());
            setActionBarTitleRes(R.string.order_refund_confirm_ccard_title);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle userData) {
        super.onCreate(userData);
        try {
            // Sends a screen view under the current action bar title.
            AnalyticsTracker.sendAppView(getActionBarTitle());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
