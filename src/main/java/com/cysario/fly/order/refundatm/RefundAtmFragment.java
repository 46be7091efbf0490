/*
 * Shows the bank account entered for an ATM refund and lets the user go back or confirm. Every
 * input travels in the argument bundle: newInstance writes it, onCreate reads it to build the
 * presenter, and onCreateView reads it again to embed a RefundToCashFragment and fill the account
 * summary. Button clicks and the teardown in onDestroyView go to the presenter. The presenter
 * calls back through the ConfirmRefundView methods to show errors, go back or open the success
 * screen.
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
import com.cysario.fly.order.refund.model.RefundAtmDTO;
import com.teldebex.e7plife.R;

public class RefundAtmFragment extends ProgressFragment implements ConfirmRefundView {
    private TextView infoText;
    private TextView backButton;
    private TextView confirmButton;

    private AtmCheckPresenter presenter;
    private String oid;

    /**
     * Writes into the fragment's existing argument bundle; the keys must match those read by
     * onCreate, onCreateView and showCreditNoteNotice, including the "isToshop" spelling that
     * RefundToCashFragment also uses.
     */
    public static RefundAtmFragment newInstance(String oid, String reason, boolean isToShop, RefundAtmDTO atmData, boolean isCouponGroup, String name, String address, int pageTheme, boolean is24H, int isReceive) {
        RefundAtmFragment frag = new RefundAtmFragment();
        frag.setPageTheme(pageTheme);
        frag.getArguments().putString("oid", oid);
        frag.getArguments().putString("reason", reason);
        frag.getArguments().putBoolean("isToshop", isToShop);
        frag.getArguments().putSerializable("atmData", atmData);
        frag.getArguments().putBoolean("isCouponGroup", isCouponGroup);
        frag.getArguments().putString("name", name);
        frag.getArguments().putString("address", address);
        frag.getArguments().putBoolean("is24H", is24H);
        frag.getArguments().putInt("isReceive", isReceive);
        return frag;
    }

    /**
     * The success text comes from two flags: isToShop true gives the ATM message, otherwise is24H
     * chooses between the 24-hour and regular delivery ATM messages; for example, isToShop false
     * with is24H true gives order_refund_success_atm_delivery_24h.
     */
    @Override
    public void showCreditNoteNotice(boolean isShowEnterpriseAgreement) {
        try {
            final boolean isToShop = getArguments().getBoolean("isToshop");
            final boolean is24H = getArguments().getBoolean("is24H");

            int messageRsid = R.string.order_refund_success_atm;
            if (!isToShop) {
                messageRsid = is24H ? R.string.order_refund_success_atm_delivery_24h : R.string.order_refund_success_atm_delivery;
            }

            // Replaces this screen with the success page, passing the enterprise-agreement flag,
            // the chosen message and the coupon-group flag, which defaults to false when missing.
            RefundSuccessFragment fragment = RefundSuccessFragment.newRefundInstance(isShowEnterpriseAgreement, messageRsid, getArguments().getBoolean("isCouponGroup", false), getPageTheme());
            FragmentUtils.replaceFragment(getActivity(), getPendingCount(), fragment, getActionBarTitle());

            // change title to success
            setActionBarTitleRes(R.string.order_refund_success_title);
            AnalyticsTracker.trackRefund();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.order_refund_atm_check_fragment, container, false);
        setRootView(rootView);

        try {
            String reason = getArguments().getString("reason", "");
            String oid = getArguments().getString("oid");
            boolean isToShop = getArguments().getBoolean("isToshop");
            boolean isCouponGroup = getArguments().getBoolean("isCouponGroup");
            String name = getArguments().getString("name", "");
            String address = getArguments().getString("address", "");
            boolean is24H = getArguments().getBoolean("is24H");
            int isReceive = getArguments().getInt("isReceive", -1);

            // Embeds the confirm-to-cash fragment with the same order data so that its confirm
            // action submits this refund; it also receives this fragment's pending count, which
            // its own success handler uses when it replaces the page.
            ProgressFragment frag = RefundToCashFragment.newInstance(oid, reason, isToShop, isCouponGroup, name, address, getPageTheme(), is24H, isReceive);
            frag.setPendingCount(getPendingCount());
            FragmentUtils.replaceFragmentNoHistory(getActivity(), R.id.fragment_return_17cash_inputcheck_box, frag);

            TextView tvDesc1 = rootView.findViewById(R.id.tv_desc);
            infoText = rootView.findViewById(R.id.tv_info);
            backButton = rootView.findViewById(R.id.tv_back);
            confirmButton = rootView.findViewById(R.id.tv_confirm);

            // A missing atmData makes the format call below throw; the catch then logs it and
            // leaves both buttons without listeners.
            RefundAtmDTO atmData = (RefundAtmDTO) getArguments().getSerializable("atmData");

            // Lines: account name; bank name-branch name with both numbers in brackets; account
            // number; then, after a blank line, ID or tax number and phone. For example, bank
            // number 012 and branch number 0345 appear as "(012-0345)".
            infoText.setText(String.format("戶名：%s\n%s-%s(%s-%s)\n帳號：%s\n\n身分證字號或統編：%s\n手機號碼：%s",
                    atmData.getAccountName(),
                    atmData.getBankName(), atmData.getBranchName(),
                    atmData.getBankNo(), atmData.getBranchNo(),
                    atmData.getAccountNumber(), atmData.getId(),
                    atmData.getPhone()));

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // presenter is null if onCreate failed to build it; the resulting
                        // exception is caught here.
                        presenter.onBackClicked();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        presenter.onConfirmClicked();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return rootView;
    }

    /**
     * presenter is built in onCreate, not in onCreateView, so the same instance serves any later
     * view of this fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            presenter.onComplete();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void fillAtmInfo(RefundAtmDTO atmInfo) {
        try {
            // Ignores atmInfo and goes back one step in the activity.
            getActivity().onBackPressed();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void showRequestError() {
        try {
            FlyApp.showToast(getString(R.string.fail_internet_try_later));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void showFailedReason(String reason) {
        try {
            FlyApp.showToast(reason);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            String reason = getArguments().getString("reason", "");
            oid = getArguments().getString("oid", "");
            RefundAtmDTO atmInfo = (RefundAtmDTO) getArguments().getSerializable("atmData");
            boolean isCouponGroup = getArguments().getBoolean("isCouponGroup", false);
            String name = getArguments().getString("name", "");
            String address = getArguments().getString("address", "");
            // isReceive falls back to -1 when absent, matching the default onCreateView uses.
            int isReceive = getArguments().getInt("isReceive", -1);

            // Built in onCreate so it exists before onCreateView wires the buttons; it receives
            // the full ATM account data along with the receiver details.
            this.presenter = new ConfirmRefundPresenter2(this, com.cysario.fly.ModelFactory.createRefundResultModel(), oid, reason, atmInfo, isCouponGroup, name, address, isReceive);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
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
