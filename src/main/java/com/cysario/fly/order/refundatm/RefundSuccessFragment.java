/*
 * Shows the final success screen of a refund or a cancellation and sends the user back to the home
 * screen. Two factories fill the arguments: newRefundInstance for refunds, and newCancelInstance,
 * which also stores the isRefundChangeToCancel flag that isCancelMode reads. onCreateView sets
 * navigation step 3 and the description from the given string resource. It also shows optional
 * debit and trust notes and wires a finish button whose label and analytics event depend on the
 * mode.
 */
package com.cysario.fly.order.refundatm;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.home.HomeActivity;
import com.cysario.fly.pay.view.PayNavigationView;
import com.teldebex.e7plife.R;

public class RefundSuccessFragment extends BaseFragment {
    /**
     * tabIndex becomes the page theme; the key "showStringREsId" must match, casing included, the
     * one read in onCreateView.
     */
    public static RefundSuccessFragment newRefundInstance(boolean isShowDebitNote, int stringResId, boolean isCouponGroup, int tabIndex) {
        RefundSuccessFragment fragment = new RefundSuccessFragment();
        fragment.setPageTheme(tabIndex);
        fragment.getArguments().putBoolean("isShowDebitNote", isShowDebitNote);
        fragment.getArguments().putInt("showStringREsId", stringResId);
        fragment.getArguments().putBoolean("isCouponGroup", isCouponGroup);
        return fragment;
    }

    /**
     * Same keys as newRefundInstance plus isRefundChangeToCancel; passing false gives refund
     * wording and the refund analytics event.
     */
    public static RefundSuccessFragment newCancelInstance(boolean isShowDebitNote, int stringResId, boolean isCouponGroup, boolean isRefundChangeToCancel, int tabIndex) {
        RefundSuccessFragment fragment = new RefundSuccessFragment();
        fragment.setPageTheme(tabIndex);
        fragment.getArguments().putBoolean("isShowDebitNote", isShowDebitNote);
        fragment.getArguments().putInt("showStringREsId", stringResId);
        fragment.getArguments().putBoolean("isCouponGroup", isCouponGroup);
        fragment.getArguments().putBoolean("isRefundChangeToCancel", isRefundChangeToCancel);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.order_refund_success_fragment, container, false);
        setRootView(rootView);

        try{
            PayNavigationView payNavTop = (PayNavigationView)rootView.findViewById(R.id.nav_top);
            TextView tvDesc = (TextView)rootView.findViewById(R.id.tv_success_desc);
            TextView tvDebitNote = (TextView)rootView.findViewById(R.id.tv_debit_note);
            TextView tvFinish = (TextView)rootView.findViewById(R.id.tv_finish);
            TextView tvTrustNote = (TextView)rootView.findViewById(R.id.tv_trust_note);
            payNavTop.setStep(3);
            // Falls back to order_refund_success_17 when no resource id was stored.
            tvDesc.setText(getArguments().getInt("showStringREsId", R.string.order_refund_success_17));
            if (getArguments().getBoolean("isShowDebitNote", false)) {
                // The debit note resource is parsed as HTML, so markup in it shows as formatting.
                tvDebitNote.setText(Html.fromHtml(getString(R.string.order_refund_debit_note)));
                tvDebitNote.setVisibility(View.VISIBLE);
                // The trust note is set only when the debit note is shown, and is visible only for
                // coupon groups; when the debit note is hidden, the trust note keeps the layout's
                // visibility.
                if (getArguments().getBoolean("isCouponGroup", false)) {
                    tvTrustNote.setVisibility(View.VISIBLE);
                }
                else
                {
                    tvTrustNote.setVisibility(View.GONE);
                }
            } else {
                tvDebitNote.setVisibility(View.GONE);
            }
            if(isCancelMode()){
                // Only cancel mode changes the label; refunds keep the layout's text.
                tvFinish.setText(getString(R.string.order_cancel_success_btn));
            }
            tvFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        if (isCancelMode()) {
                            // Each mode sends its own fixed category and action pair.
                            AnalyticsTracker.sendEventNoParams("訂單取消申請完成","已申請取消訂單，我要逛逛其他好康");
                        }
                        else
                        {
                            AnalyticsTracker.sendEventNoParams("退貨申請成功","已申請退款，我要逛逛其他好康");
                        }
                    }catch(Exception ex){
                        LogUtils.logException(ex);
                    }
                    // Both steps share one try, so if startActivity(intent) throws, finish() is skipped.
                    try{
                        // Opens HomeActivity and then finishes the hosting activity, so that
                        // activity leaves the task.
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }catch(Exception ex){
                        LogUtils.logException(ex);
                    }
                }
            });
        }catch(Exception ex){LogUtils.logException(ex);}
        return rootView;
    }

    @Override
    public void onViewStateRestored(Bundle view) {
        super.onViewStateRestored(view);
        try{
            AnalyticsTracker.sendAppView(getActionBarTitle());
        }catch(Exception ex){LogUtils.logException(ex);}
    }

    private boolean isCancelMode(){
        // newRefundInstance never stores this key, so its fragments always read false here.
        return getArguments().getBoolean("isRefundChangeToCancel", false);
    }
}
