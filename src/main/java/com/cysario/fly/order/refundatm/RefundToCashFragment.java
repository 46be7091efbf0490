/*
 * Offers a confirm action that submits the refund through a ConfirmRefundPresenterImpl. The
 * constructor fills the argument bundle with defaults so getArguments is never null, newInstance
 * overwrites them, and onCreate reads them back to build the presenter. A tap on the return text
 * calls confirmRefund with the action bar title as the analytics category. The presenter answers
 * through the RefundResultView methods, which show a toast for errors or replace the page with a
 * success screen. RefundAtmFragment embeds this fragment with the same arguments.
 */
package com.cysario.fly.order.refundatm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FragmentUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.teldebex.e7plife.R;

public class RefundToCashFragment extends ProgressFragment implements RefundResultView {
    private ConfirmRefundPresenter presenter;

    /**
     * The defaults give a fragment created without newInstance known values: empty strings, false
     * flags and -1 for isReceive.
     */
    public RefundToCashFragment() {
        // must be set, otherwise cannot call getArguments
        setArguments(new Bundle());
        // init default data
        putArgs("", "", false, false, -1);
    }

    /**
     * putArgs covers oid, reason and the two flags; the coupon flag and receiver details are
     * written separately after it.
     */
    public static RefundToCashFragment newInstance(String oid, String reason, boolean toShop, boolean isCouponGroup, String name, String address, int pageTheme, boolean is24H, int isReceive) {
        RefundToCashFragment frag = new RefundToCashFragment();
        frag.setPageTheme(pageTheme);
        frag.putArgs(oid, reason, toShop, is24H, isReceive);
        frag.getArguments().putBoolean("isCouponGroup", isCouponGroup);
        frag.getArguments().putString("name", name);
        frag.getArguments().putString("address", address);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.order_refund_confirm_tocash_fragment, container, false);

        setRootView(rootView);

        try {
            TextView returnText = rootView.findViewById(R.id.tv_return_17cash);

            returnText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The action bar title doubles as the analytics category that confirmRefund
                    // sends.
                    presenter.confirmRefund(getActionBarTitle());
                }
            });
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            // onComplete releases the model and clears the presenter's view reference, so replies
            // arriving after this point no longer reach the fragment.
            presenter.onComplete();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void showNetworkError() {
        try {
            FlyApp.showToast(getString(R.string.fail_internet_try_later));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            String reason = getArguments().getString("reason", "");
            String oid = getArguments().getString("oid", "");
            String name = getArguments().getString("name", "");
            String address = getArguments().getString("address", "");
            int isReceive = getArguments().getInt("isReceive", -1);

            this.presenter = new ConfirmRefundPresenterImpl(this, com.cysario.fly.ModelFactory.createRefundResultModel(), oid, reason, name, address, isReceive);
            // Sets the same oid the constructor already received.
            this.presenter.setOid(oid);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void showMessage(String message) {
        try {
            FlyApp.showToast(message);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onRefundSuccess(boolean isShowEnterpriseAgreement) {
        try {
            final boolean isToShop = getArguments().getBoolean("isToshop");
            final boolean is24H = getArguments().getBoolean("is24H");

            // Same choice as in RefundAtmFragment but with the non-ATM texts: isToShop true gives
            // order_refund_success_17, otherwise is24H picks the 24-hour or regular delivery text;
            // for example, false and false give order_refund_success_delivery.
            int messageRsid = R.string.order_refund_success_17;
            if (!isToShop) {
                messageRsid = is24H ? R.string.order_refund_success_delivery_24h : R.string.order_refund_success_delivery;
            }

            // isCouponGroup reads as false when the key is missing, the Bundle default.
            RefundSuccessFragment fragment = RefundSuccessFragment.newRefundInstance(isShowEnterpriseAgreement, messageRsid, getArguments().getBoolean("isCouponGroup"), getPageTheme());
            // When this fragment is embedded, getPendingCount returns the value RefundAtmFragment
            // copied in before adding it.
            FragmentUtils.replaceFragment(getActivity(), getPendingCount(), fragment, getActionBarTitle());

            // change title to success
            setActionBarTitleRes(R.string.order_refund_success_title);

            AnalyticsTracker.trackRefund();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Writes the five keys that onCreate and onRefundSuccess read back; the "isToshop" spelling
     * matches RefundAtmFragment's own key.
     */
    public void putArgs(String oid, String reason, boolean isToshop, boolean is24H, int isReceive) {
        getArguments().putString("oid", oid);
        getArguments().putString("reason", reason);
        getArguments().putBoolean("isToshop", isToshop);
        getArguments().putBoolean("is24H", is24H);
        getArguments().putInt("isReceive", isReceive);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            AnalyticsTracker.sendAppView(getActionBarTitle());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
