/*
 * Shows the ATM refund option as step 2 of the refund flow. The step indicator is set to 2, the
 * description depends on isToshop, and a cash-refund confirm fragment is placed in its own
 * container. The input-link tap goes to the presenter, built with this fragment as its view, and
 * openInputPage replaces this screen with RefundAtmInputFragment. All order context rides in the
 * arguments bundle and is copied unchanged into both child fragments.
 */
package com.cysario.fly.order.refund;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.FragmentNavigator;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.pay.view.PayNavigationView;
import com.teldebex.e7plife.R;

public class RefundConfirmByAtmFragment extends BaseVuFragment implements RefundConfirmByAtmView {
    private RefundConfirmByAtmPresenter presenter;

    /**
     * These are the same keys as RefundAtmInputFragment.newInstance, except "atmData"; the input
     * page seeds its own empty draft.
     */
    public static RefundConfirmByAtmFragment newInstance(String oid, String reason, boolean isToshop, boolean isCG, String name, String address, int pageTheme, boolean is24H, int hct) {
        RefundConfirmByAtmFragment fragment = new RefundConfirmByAtmFragment();
        fragment.setPageTheme(pageTheme);
        fragment.getArguments().putString("oid", oid);
        fragment.getArguments().putString("reason", reason);
        fragment.getArguments().putBoolean("isToshop", isToshop);
        fragment.getArguments().putBoolean("isCG", isCG);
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so the input-link listener reads presenter only when
        // tapped.
        presenter = new RefundConfirmByAtmPresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_refund_confirm_by_atm_fragment, container, false);
        setRootView(view);

        try {
            String reason = getArguments().getString("reason", "");
            String oid = getArguments().getString("oid");
            boolean isToshop = getArguments().getBoolean("isToshop");
            boolean isCG = getArguments().getBoolean("isCG");
            String name = getArguments().getString("name", "");
            String address = getArguments().getString("address", "");
            boolean is24H = getArguments().getBoolean("is24H");
            // With no default given, a missing "isReceive" reads as 0 here, while the input and
            // credit-card fragments default to -1.
            final int hct = getArguments().getInt("isReceive");

            RefundConfirmToCashFragment confirmFragment = RefundConfirmToCashFragment.newInstance(oid, reason, isToshop, isCG, name, address, getPageTheme(), is24H, hct);
            confirmFragment.setLoadingState(getLoadingState());
            FragmentNavigator.replaceFragmentNoHistory(getActivity(), R.id.fragment_return_17cash_atm_box, confirmFragment);

            PayNavigationView payNavView = (PayNavigationView) view.findViewById(R.id.nav_top);
            TextView inputView = (TextView) view.findViewById(R.id.tv_inputatm);

            payNavView.setStep(2);
            TextView text2 = (TextView) view.findViewById(R.id.tv_return_description);

            // isToshop picks which of the two ATM description strings is shown.
            if ( isToshop ) {
                text2.setText(R.string.order_refund_confirm_atm_17);
            } else {
                text2.setText(R.string.order_refund_confirm_atm_delivery);
            }

            inputView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onInputClicked();
                }
            });
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        return view;
    }

    @Override
    public void openInputPage() {
        try {
            String oid = getArguments().getString("oid");
            String reason = getArguments().getString("reason");
            boolean isToshop = getArguments().getBoolean("isToshop");
            boolean isCG = getArguments().getBoolean("isCG");
            String name = getArguments().getString("name", "");
            String address = getArguments().getString("address", "");
            boolean is24H = getArguments().getBoolean("is24H");
            final int hct = getArguments().getInt("isReceive");

            // Every argument is forwarded, so the input page, and the check page after it, keep
            // the same order context; the title then switches to the input page's title.
            RefundAtmInputFragment fragment = RefundAtmInputFragment.newInstance(oid, reason, isToshop, isCG, name, address, getPageTheme(), is24H, hct);
            fragment.setLoadingState(getLoadingState());
            FragmentNavigator.replaceFragment(getActivity(), getLoadingState(), fragment, getActionBarTitle());
            setActionBarTitleRes(R.string.order_refund_atm_input_title);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
