/*
 * Confirms a refund to the credit card as step 2 of the refund flow. The page holds a cash-refund
 * confirm fragment in its own container and a description chosen by isToshop. The presenter is
 * built in onActivityCreated with the refund service and the order arguments, and handles the
 * return-cash tap. It can report back through showToast, showError and onRefundSuccess. On
 * success, the screen is replaced by RefundSuccessFragment with a title picked from isToshop and
 * is24H, and the refund is tracked.
 */
package com.cysario.fly.order.refund;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.ServiceLocator;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.FragmentNavigator;
import com.cysario.fly.pay.view.PayNavigationView;
import com.teldebex.e7plife.R;

public class RefundConfirmByCreditCardFragment extends BaseVuFragment implements RefundConfirmByCreditCardView {
    private RefundConfirmByCreditCardPresenter presenter;

    /**
     * The coupon-group flag is stored under "isCouponGroup", not "isCG" as in the ATM fragments,
     * and every read in this class uses the same key.
     */
    public static RefundConfirmByCreditCardFragment newInstance(String oid,
            String reason, boolean isToshop, boolean isCouponGroup, String name, String address,
            int pageTheme, boolean is24H, int hct) {
        RefundConfirmByCreditCardFragment fragment = new RefundConfirmByCreditCardFragment();
        fragment.setPageTheme(pageTheme);
        fragment.getArguments().putString("oid", oid);
        fragment.getArguments().putString("reason", reason);
        fragment.getArguments().putBoolean("isToshop", isToshop);
        fragment.getArguments().putBoolean("isCouponGroup", isCouponGroup);
        fragment.getArguments().putString("name", name);
        fragment.getArguments().putString("address", address);
        fragment.getArguments().putBoolean("is24H", is24H);
        fragment.getArguments().putInt("isReceive", hct);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_refund_confirm_by_creditcard_fragment, container, false);
        setRootView(view);

        try {
            String reason = getArguments().getString("reason", "");
            String oid = getArguments().getString("oid");
            boolean isToshop = getArguments().getBoolean("isToshop");
            boolean isCouponGroup = getArguments().getBoolean("isCouponGroup");
            String name = getArguments().getString("name", "");
            String address = getArguments().getString("address", "");
            boolean is24H  = getArguments().getBoolean("is24H");
            // A missing "isReceive" reads as -1.
            final int hct = getArguments().getInt("isReceive", -1);

            // isCouponGroup goes into the same parameter slot where the ATM fragments pass isCG.
            RefundConfirmToCashFragment confirmFragment = RefundConfirmToCashFragment.newInstance(oid, reason, isToshop, isCouponGroup, name, address, getPageTheme(), is24H, hct);
            confirmFragment.setLoadingState(getLoadingState());
            FragmentNavigator.replaceFragmentNoHistory(getActivity(), R.id.fragment_return_17cash_creditcard_box, confirmFragment);

            PayNavigationView payNavView = (PayNavigationView) view.findViewById(R.id.nav_top);
            payNavView.setStep(2);

            TextView text2 = ( TextView )view.findViewById(R.id.tv_return_description);
            if ( isToshop ) {
                text2.setText(R.string.order_refund_confirm_ccard_17);
            } else {
                text2.setText(R.string.order_refund_confirm_ccard_delivery);
            }

            // The tap reads presenter, which is set in onActivityCreated after this method
            // returns.
            view.findViewById(R.id.tv_return_cash).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onReturnCashClicked();
                }
            });
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            // The super call sits inside the try, so if it fails the error is logged and presenter
            // stays null; onDestroy's release then throws into its own catch.
            super.onActivityCreated(savedInstanceState);
            String reason = getArguments().getString("reason", "");
            String oid = getArguments().getString("oid");
            String name = getArguments().getString("name", "");
            String address = getArguments().getString("address", "");
            final int hct = getArguments().getInt("isReceive", -1);

            // Only oid, reason, name, address and hct reach the presenter; isToshop, is24H and
            // isCouponGroup are read from the arguments later, in onRefundSuccess.
            presenter = new RefundConfirmByCreditCardPresenterImpl(this, ServiceLocator.getRefundService(), oid, reason, name, address, hct);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            presenter.release();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }

    @Override
    public void showToast(String message) {
        try {
            FlyApp.showToast(message);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }

    @Override
    public void showError() {
        try {
            FlyApp.showToast(getString(R.string.fail_internet_try_later));
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }

    @Override
    public void onRefundSuccess(boolean isSplit) {
        try {
            boolean isToshop = getArguments().getBoolean("isToshop");
            boolean is24H = getArguments().getBoolean("is24H");

            int title;
            // isToshop wins whatever is24H is. Otherwise is24H picks the 24-hour delivery message:
            // for example, isToshop false and is24H true gives
            // order_refund_success_ccard_delivery_24h.
            if (isToshop) {
                title = R.string.order_refund_success_ccard;
            } else {
                title = is24H ? R.string.order_refund_success_ccard_delivery_24h : R.string.order_refund_success_ccard_delivery;
            }

            boolean isCouponGroup = getArguments().getBoolean("isCouponGroup");
            // isSplit arrives from the caller and goes straight to the success page with the
            // coupon-group flag. trackRefund runs only if the navigation and title change before
            // it did not throw.
            RefundSuccessFragment fragment = RefundSuccessFragment.newInstance(isSplit, title, isCouponGroup, getPageTheme());
            FragmentNavigator.replaceFragment(getActivity(), getLoadingState(), fragment, getActionBarTitle());
            setActionBarTitleRes(R.string.order_refund_success_title);
            AnalyticsTracker.trackRefund();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
