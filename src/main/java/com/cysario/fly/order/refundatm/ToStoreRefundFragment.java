/*
 * Shows the in-store refund or cancellation request screen for one order and submits it through
 * its presenter. The factory sets a new arguments bundle with the order id, receiver name and
 * address, a cancel flag and a receive type. onCreateView shows the order id, switches the
 * description and button text in cancel mode, and sends the receiver values to the presenter on
 * tap. The presenter answers through onRefundFailed, which shows an alert, or onRefundSuccess,
 * which swaps in a RefundSuccessFragment. The presenter is built and told to load the order id in
 * onCreate, and it is released in onDestroyView.
 */
package com.cysario.fly.order.refundatm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysario.fly.ModelFactory;
import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.FragmentUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.teldebex.e7plife.R;

public class ToStoreRefundFragment extends ProgressFragment implements ConfirmRefundView2 {
    private ToStoreRefundPresenter presenter;

    /**
     * "reason" and "isCouponGroup" are not stored here, so later reads of them get their defaults.
     */
    public static ToStoreRefundFragment newToStoreInstance(String oid, String name, String address, boolean isRefundChangeToCancel, int theme, int isReceive) {
        ToStoreRefundFragment fragment = new ToStoreRefundFragment();
        fragment.setPageTheme(theme);
        Bundle args = new Bundle();
        args.putString("oid", oid);
        args.putString("name", name);
        args.putString("address", address);
        args.putBoolean("isRefundChangeToCancel", isRefundChangeToCancel);
        args.putInt("isReceive", isReceive);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.order_refund_tostore_fragment, container, false);
        setRootView(rootView);

        try{
            TextView tvOid = (TextView)rootView.findViewById(R.id.tv_oid);
            TextView tvDesc = (TextView)rootView.findViewById(R.id.tv_desc);
            boolean isRefundChangeToCancel = getArguments().getBoolean("isRefundChangeToCancel");

            TextView tvRequest = (TextView)rootView.findViewById(R.id.tv_request);
            tvRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String name = getArguments().getString("name", "");
                    String address = getArguments().getString("address", "");
                    int isReceive = getArguments().getInt("isReceive", -1);
                    // The current action bar title is passed as the page title, and the receive
                    // type defaults to -1 when missing.
                    presenter.submitToStore(getActionBarTitle(), name, address ,isReceive);
                }
            });

            // The order id is formatted into the string resource, or an empty string is used when
            // it is absent.
            tvOid.setText(getString(R.string.order_refund_request_oid, getArguments().getString("oid", "")));
            // Without the cancel flag the layout's own description and button text stay.
            if(isRefundChangeToCancel){
                tvDesc.setText(getString(R.string.order_cancel_confirm_desc));
                tvRequest.setText(getString(R.string.order_cancel_request_btn));
            }
        }catch (Exception ex){LogUtils.logException(ex);}
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try{
            // Lets the presenter release its model when the view goes away.
            presenter.onComplete();
        }catch(Exception ex){LogUtils.logException(ex);}
    }

    @Override
    public void onRefundFailed(final int subType, final int result, final String content){
        // The alert text is built by FlyTextUtils from the server content together with the
        // subType and result codes.
        showAlert(FlyTextUtils.getErrorMessage(getActivity(), content, subType, result));
    }

    @Override
    public void onRefundSuccess(boolean isShowDebitNote) {
        try{
            // The cancel flag picks both the description and the title: true gives the cancel
            // success text and title, false gives order_refund_success_17 and the refund success
            // title.
            boolean isRefundChangeToCancel = getArguments().getBoolean("isRefundChangeToCancel", false);
            RefundSuccessFragment fragment =
                RefundSuccessFragment.newCancelInstance(isShowDebitNote, isRefundChangeToCancel ? R.string.order_cancel_success_desc : R.string.order_refund_success_17, getArguments().getBoolean("isCouponGroup"), isRefundChangeToCancel, getPageTheme());
            FragmentUtils.replaceFragment(getActivity(), getPendingCount(), fragment, getActionBarTitle());
            setActionBarTitleRes(isRefundChangeToCancel ? R.string.order_cancel_success_title : R.string.order_refund_success_title);

            AnalyticsTracker.trackRefund();
        }catch(Exception ex){LogUtils.logException(ex);}
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        try{
            // newToStoreInstance stores no reason, so fragments built by it always pass an empty
            // reason here.
            String reason = getArguments().getString("reason", "");
            String oid = getArguments().getString("oid", "");
            this.presenter = new ConfirmRefundPresenterImpl2(this, ModelFactory.createRefundResultModel(), oid, reason);
            // loadOid runs right after the presenter is built, before the view exists.
            this.presenter.loadOid(oid);
        }catch(Exception ex){LogUtils.logException(ex);}
    }
    @Override
    public void onViewStateRestored(Bundle view) {
        super.onViewStateRestored(view);
        try{
            AnalyticsTracker.sendAppView(getActionBarTitle());
        }catch(Exception ex){LogUtils.logException(ex);}
    }
}
