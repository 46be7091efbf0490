/*
 * Shows the refund terms page for an order and sends the user on to one of three refund methods
 * through a RefundConfirmPresenter. The factory writes the order id, reason, flags, name, address,
 * the serializable refund type list and the receive flag into the fragment's arguments.
 * onActivityCreated gives the list, id and reason to the presenter and loads the order. The
 * presenter then calls back openCashRefund, openCreditCardRefund, openAtmRefund or
 * showCashReturnButton. Each open method reads the same arguments back and passes them, with the
 * page theme and loading state, to the next fragment.
 */
package com.cysario.fly.order.refund;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.FragmentNavigator;
import com.cysario.fly.order.refund.model.ApiReturnTypeList;
import com.cysario.fly.pay.view.PayNavigationView;
import com.teldebex.e7plife.R;

public class RefundConfirmFragment extends BaseVuFragment implements RefundConfirmView{
    private RefundConfirmPresenter presenter;
    private TextView tvReturnCash;

    /**
     * Values are put into the bundle returned by getArguments() rather than a new one, so the
     * fragment must already hold an arguments bundle once it is constructed.
     */
    public static RefundConfirmFragment newInstance(String oid, String reason, boolean isToshop, boolean isCP, boolean isCG, ApiReturnTypeList refundTypeList, String name, String address, int pageTheme, boolean is24H, int isReceive) {
        RefundConfirmFragment fragment = new RefundConfirmFragment();
        fragment.setPageTheme(pageTheme);

        fragment.getArguments().putString("oid", oid);
        fragment.getArguments().putString("reason", reason);
        fragment.getArguments().putBoolean("isToshop", isToshop);
        fragment.getArguments().putBoolean("isCP", isCP);
        fragment.getArguments().putBoolean("isCG", isCG);

        fragment.getArguments().putString("name", name);
        fragment.getArguments().putString("address", address);
        fragment.getArguments().putSerializable("refundTypeList", refundTypeList);
        fragment.getArguments().putBoolean("is24H", is24H);
        fragment.getArguments().putInt("isReceive", isReceive);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            AnalyticsTracker.sendAppView(getActionBarTitle());

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String reason = getArguments().getString("reason", "");
        String oid = getArguments().getString("oid", "");

        // The refund type list comes back as a Serializable and is cast before it goes to the
        // presenter with the id and reason.
        ApiReturnTypeList refundTypeList = (ApiReturnTypeList) getArguments().getSerializable("refundTypeList");
        presenter = new RefundConfirmPresenterImpl(this, refundTypeList, oid, reason);
        presenter.loadOrder(oid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_refund_confirm_fragment, container, false);
        setRootView(view);

        final boolean isCP = getArguments().getBoolean("isCP", false);
        final boolean isCG = getArguments().getBoolean("isCG", false);

        // The asset page is chosen by isCP first, then isCG. Both true loads the
        // certificate-with-coupon page, isCP true with isCG false loads the
        // certificate-without-coupon page, and isCP false loads the no-certificate page whatever
        // isCG is.
        WebView webView = (WebView) this.findView(R.id.webView);
        if (isCP) {
            if (isCG) {
                webView.loadUrl("file:///android_asset/order_refund_confirm_certificate_coupon.html");
            } else {
                webView.loadUrl("file:///android_asset/order_refund_confirm_certificate_no_coupon.html");
            }
        } else {
            webView.loadUrl("file:///android_asset/order_refund_confirm_no_certificate.html");
        }

        PayNavigationView nav_top = (PayNavigationView) view.findViewById(R.id.nav_top);
        // The top navigation marks this page as step 2 of the flow.
        nav_top.setStep(2);

        // Kept as a field so showCashReturnButton can make it visible later.
        tvReturnCash = (TextView) view.findViewById(R.id.tv_return_cash);
        tvReturnCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click only passes the cash refund request on to the presenter.
                presenter.requestCashRefund();
            }
        });


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Exceptions while destroying the presenter are logged, not thrown.
            presenter.destroy();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void openCashRefund() {
        try {
            String oid = getArguments().getString("oid", "");
            boolean isToshop = getArguments().getBoolean("isToshop", false);
            String reason = getArguments().getString("reason");
            boolean isCG = getArguments().getBoolean("isCG", false);

            String name = getArguments().getString("name", "");
            String address = getArguments().getString("address", "");
            boolean is24H = getArguments().getBoolean("is24H", false);
            // isReceive falls back to -1 when absent, as in the other two open methods.
            int isReceive = getArguments().getInt("isReceive", -1);

            // The cash form goes into the fl_return_17cash container without a back-stack entry,
            // and the action bar title stays as it is. The credit card and ATM paths instead
            // replace the whole page and change the title.
            RefundConfirmToCashFragment fragment = RefundConfirmToCashFragment.newInstance(oid, reason, isToshop, isCG, name, address, getPageTheme(), is24H, isReceive);
            // The child fragment shares this page's loading state.
            fragment.setLoadingState(getLoadingState());
            FragmentNavigator.replaceFragmentNoHistory(getActivity(), R.id.fl_return_17cash, fragment);

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void showCashReturnButton() {
        try {
            tvReturnCash.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void openCreditCardRefund() {
        try {
            String oid = getArguments().getString("oid", "");
            boolean isToshop = getArguments().getBoolean("isToshop", false);
            String reason = getArguments().getString("reason", "");
            boolean isCG = getArguments().getBoolean("isCG", false);
            String name = getArguments().getString("name", "");
            String address = getArguments().getString("address", "");
            boolean is24H = getArguments().getBoolean("is24H", false);
            int isReceive = getArguments().getInt("isReceive", -1);

            RefundConfirmByCreditCardFragment fragment = RefundConfirmByCreditCardFragment.newInstance(oid, reason, isToshop, isCG, name, address, getPageTheme(), is24H, isReceive);
            fragment.setLoadingState(getLoadingState());
            // The whole page is replaced with history, passing the current title before the action
            // bar switches to the credit card title.
            FragmentNavigator.replaceFragment(getActivity(), getLoadingState(), fragment, getActionBarTitle());
            setActionBarTitleRes(R.string.order_refund_confirm_ccard_title);

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void openAtmRefund() {
        try {
            String oid = getArguments().getString("oid", "");
            boolean isToshop = getArguments().getBoolean("isToshop", false);
            String reason = getArguments().getString("reason", "");
            boolean isCG = getArguments().getBoolean("isCG", false);
            String name = getArguments().getString("name", "");
            String address = getArguments().getString("address", "");
            boolean is24H = getArguments().getBoolean("is24H", false);
            int isReceive = getArguments().getInt("isReceive", -1);

            RefundConfirmByAtmFragment fragment = RefundConfirmByAtmFragment.newInstance(oid, reason, isToshop, isCG, name, address, getPageTheme(), is24H, isReceive);
            fragment.setLoadingState(getLoadingState());
            // Same order of steps as the credit card path, but with the ATM fragment and title.
            FragmentNavigator.replaceFragment(getActivity(), getLoadingState(), fragment, getActionBarTitle());
            setActionBarTitleRes(R.string.order_refund_confirm_atm_title);

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
