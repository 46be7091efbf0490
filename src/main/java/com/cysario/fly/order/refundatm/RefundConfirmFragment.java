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

/**
 * Refund confirmation step. It shows the terms page for the order type and swaps in the screen for
 * the chosen refund method.
 */
public class RefundConfirmFragment extends ProgressFragment implements RefundStepView {
    private TextView cashView;
    private RefundFragmentPresenter presenter;

    /**
     * Each value is stored under a key that showLoading, hideLoading and showEmpty read back.
     * Renaming a key means renaming it in all of them.
     */
    public static RefundConfirmFragment newInstance(String oid, String reason, boolean isToshop, boolean isCP, boolean isCG, ApiReturnTypeList apiReturnTypeList, String name, String address, int step, boolean showMrt, int isReceive) {
        RefundConfirmFragment fragment = new RefundConfirmFragment();
        fragment.fa(step);
        fragment.D3().putString("oid", oid);
        fragment.D3().putString("reason", reason);
        fragment.D3().putBoolean("isToshop", isToshop);
        fragment.D3().putBoolean("isCP", isCP);
        fragment.D3().putBoolean("isCG", isCG);
        // The receiver name is stored under "name".
        fragment.D3().putString("name", name);
        fragment.D3().putString("address", address);
        fragment.D3().putSerializable("refundTypeList", apiReturnTypeList);
        // showMrt is stored under "is24H", and the readers use that key.
        fragment.D3().putBoolean("is24H", showMrt);
        fragment.D3().putInt("isReceive", isReceive);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_refund_confirm_fragment, container, false);
        ea(view);
        boolean isCP = D3().getBoolean("isCP", false);
        boolean isCG = D3().getBoolean("isCG", false);
        // isCG only matters when isCP is true, so only three terms pages are possible.
        if (isCP) {
            if (isCG) {
                ((WebView) T9(R.id.webView)).loadUrl("file:///android_asset/order_refund_confirm_certificate_coupon.html");
            } else {
                ((WebView) T9(R.id.webView)).loadUrl("file:///android_asset/order_refund_confirm_certificate_no_coupon.html");
            }
        } else {
            ((WebView) T9(R.id.webView)).loadUrl("file:///android_asset/order_refund_confirm_no_certificate.html");
        }
        PayNavigationView navTop = (PayNavigationView) view.findViewById(R.id.nav_top);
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
    public void B8() {
        super.B8();
        try {
            presenter.onComplete();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * This puts RefundToCashFragment into fl_return_17cash through replaceFragmentNoHistory.
     */
    @Override
    public void showLoading() {
        try {
            String oid = D3().getString("oid", "");
            boolean isToshop = D3().getBoolean("isToshop", false);
            // Unlike the other readers, "reason" has no default here, so str can be null.
            String str = D3().getString("reason");
            boolean isCG = D3().getBoolean("isCG", false);
            String receiver = D3().getString("name", "");
            String address = D3().getString("address", "");
            boolean showMrt = D3().getBoolean("is24H", false);
            // isReceive is -1 when it was never stored.
            int isReceive = D3().getInt("isReceive", -1);
            ProgressFragment atm = RefundToCashFragment.newInstance(oid, str, isToshop, isCG, receiver, address, Y9(), showMrt, isReceive);
            atm.setPendingCount(getPendingCount());
            FragmentUtils.replaceFragmentNoHistory(H2(),
                    R.id.fl_return_17cash, atm);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * This swaps in AtmRefundFragment through replaceFragment and sets the ATM refund title.
     */
    @Override
    public void hideLoading() {
        try {
            String oid = D3().getString("oid", "");
            boolean isToshop = D3().getBoolean("isToshop", false);
            String str = D3().getString("reason", "");
            boolean isCG = D3().getBoolean("isCG", false);
            String receiver = D3().getString("name", "");
            String address = D3().getString("address", "");
            boolean showMrt = D3().getBoolean("is24H", false);
            int isReceive = D3().getInt("isReceive", -1);
            ProgressFragment atm = AtmRefundFragment.newInstance(oid, str, isToshop, isCG, receiver, address, Y9(), showMrt, isReceive);
            atm.setPendingCount(getPendingCount());
            FragmentUtils.replaceFragment(H2(),
                    getPendingCount(), atm, U9());
            ca(R.string.order_refund_confirm_atm_title);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void d8(Bundle savedInstanceState) {
        super.d8(savedInstanceState);
        String reason = D3().getString("reason", "");
        String oid = D3().getString("oid", "");
        ApiReturnTypeList newInstance = (ApiReturnTypeList) D3().getSerializable("refundTypeList");
        // The presenter is built only here. The cash click listener and B8 both use it.
        presenter = new CashRefundPresenter(this, newInstance, oid, reason);
        presenter.setOrderId(oid);
    }

    @Override
    public void showRetry() {
        try {
            // This reveals the cash refund option, whose click goes to presenter.onCashClick.
            cashView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void showEmpty() {
        //showCreditCard
        try {
            String oid = D3().getString("oid", "");
            boolean isToshop = D3().getBoolean("isToshop", false);
            String str = D3().getString("reason", "");
            // This reads the "isCG" key, matching the flag the cash and ATM screens receive.
            boolean isCP = D3().getBoolean("isCG", false);
            String name = D3().getString("name", "");
            String address = D3().getString("address", "");
            boolean showMrt = D3().getBoolean("is24H", false);
            int isReceive = D3().getInt("isReceive", -1);
            ProgressFragment atm = CreditCardRefundFragment.newInstance(oid, str, isToshop, isCP, name, address, Y9(), showMrt, isReceive);
            atm.setPendingCount(getPendingCount());
            FragmentUtils.replaceFragment(H2(),
                    getPendingCount(), atm, U9());
            ca(R.string.order_refund_confirm_ccard_title);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void w8(Bundle userData) {
        super.w8(userData);
        try {
            AnalyticsTracker.sendAppView(U9());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
