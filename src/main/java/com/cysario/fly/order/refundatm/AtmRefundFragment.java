/*
 * Hosts the ATM refund confirmation screen. It embeds a RefundToCashFragment in its own container
 * and, when the ATM input text is tapped, moves on through its presenter to a
 * RefundAtmInputFragment. The factory stores the order id, reason, store and delivery flags,
 * receiver name and address, 24-hour flag and receive type in the arguments bundle. onCreateView
 * and openAtmInput both read the same keys back and pass them unchanged to the child fragments.
 * The presenter is built in onCreate, so it exists before the click listener is wired, and it
 * calls back into openAtmInput through the AtmRefundView interface.
 */
package com.cysario.fly.order.refundatm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FragmentUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.pay.view.PayNavigationView;
import com.teldebex.e7plife.R;

public class AtmRefundFragment extends ProgressFragment implements AtmRefundView{
    /**
     * Set in onCreate; the ATM input click calls onAtmInputClick on it, which ends in a call back
     * to openAtmInput.
     */
    private AtmRefundPresenter presenter;

    /**
     * The keys written here must match the ones read in onCreateView and openAtmInput; the coupon
     * group flag is stored under "isCG" here, not "isCouponGroup".
     */
    public static AtmRefundFragment newAtmInstance(String oid, String reason, boolean isToshop, boolean isCG, String name, String address, int pageTheme, boolean is24H, int isReceive) {
        AtmRefundFragment fragment = new AtmRefundFragment();
        fragment.setPageTheme(pageTheme);
        fragment.getArguments().putString("oid", oid);
        fragment.getArguments().putString("reason", reason);
        fragment.getArguments().putBoolean("isToshop", isToshop);
        fragment.getArguments().putBoolean("isCG", isCG);
        fragment.getArguments().putString("name", name);
        fragment.getArguments().putString("address", address);
        fragment.getArguments().putBoolean("is24H", is24H);
        fragment.getArguments().putInt("isReceive", isReceive);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.order_refund_confirm_by_atm_fragment, container, false);
        setRootView(rootView);

        try {
            // reason, name and address default to the empty string when absent, oid may be null,
            // the booleans default to false and isReceive to 0.
            String reason = getArguments().getString("reason", "");
            String oid = getArguments().getString("oid");
            boolean isToshop = getArguments().getBoolean("isToshop");
            boolean isCG = getArguments().getBoolean("isCG");
            String name = getArguments().getString("name", "");
            String address = getArguments().getString("address", "");
            boolean is24H = getArguments().getBoolean("is24H");
            int isReceive = getArguments().getInt("isReceive");

            // The embedded section gets the same values plus this fragment's page theme, and takes
            // over its pending count.
            ProgressFragment refundFragment = RefundToCashFragment.newInstance(oid, reason, isToshop, isCG, name, address, getPageTheme(), is24H ,isReceive);
            refundFragment.setPendingCount(getPendingCount());
            FragmentUtils.replaceFragmentNoHistory(getActivity(), R.id.fragment_return_17cash_atm_box, refundFragment);

            PayNavigationView payNavTop = (PayNavigationView)rootView.findViewById(R.id.nav_top);
            TextView tvInputAtm = (TextView) rootView.findViewById(R.id.tv_inputatm);
            // Step 2 here; RefundSuccessFragment later sets step 3 on a view with the same id.
            payNavTop.setStep(2);
            TextView tvDesc = (TextView) rootView.findViewById(R.id.tv_return_description);
            // isToshop selects the in-store description; otherwise the delivery description is
            // shown.
            if(isToshop){
                tvDesc.setText(R.string.order_refund_confirm_atm_17);
            }else{
                tvDesc.setText(R.string.order_refund_confirm_atm_delivery);
            }
            tvInputAtm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Going through the presenter makes the analytics event fire before
                    // openAtmInput switches screens.
                    presenter.onAtmInputClick();
                }
            });
        } catch (Exception ex) {
            // Any failure while reading arguments or wiring views is only logged, and the inflated
            // root is still returned, possibly with no embedded child or no click listener.
            LogUtils.logException(ex);
        }
        return rootView;
    }

    @Override
    public void openAtmInput() {
        try{
            String oid = getArguments().getString("oid");
            // No default here, so a missing reason gives null rather than the empty string used in
            // onCreateView.
            String reason = getArguments().getString("reason");
            boolean isToshop = getArguments().getBoolean("isToshop");
            boolean isCG = getArguments().getBoolean("isCG");
            String name = getArguments().getString("name", "");
            String address = getArguments().getString("address", "");
            boolean is24H = getArguments().getBoolean("is24H");
            int isReceive = getArguments().getInt("isReceive");

            ProgressFragment atmInputFragment = RefundAtmInputFragment.newInstance(oid, reason, isToshop, isCG, name, address, getPageTheme(), is24H, isReceive);
            atmInputFragment.setPendingCount(getPendingCount());
            // This replaces the whole screen and passes the current title to the helper; only
            // after that does the action bar switch to the ATM input title.
            FragmentUtils.replaceFragment(getActivity(), getPendingCount(), atmInputFragment, getActionBarTitle());
            setActionBarTitleRes(R.string.order_refund_atm_input_title);
        }catch(Exception ex){LogUtils.logException(ex);}
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Created before onCreateView runs, so the click listener never sees a null presenter from
        // ordinary lifecycle order.
        presenter = new AtmRefundPresenterImpl(this);
    }

    @Override
    public void onViewStateRestored(Bundle view) {
        super.onViewStateRestored(view);
        try{
            // Reports a screen view named by the current action bar title each time view state is
            // restored.
            AnalyticsTracker.sendAppView(getActionBarTitle());
        }catch(Exception ex){LogUtils.logException(ex);}
    }
}
