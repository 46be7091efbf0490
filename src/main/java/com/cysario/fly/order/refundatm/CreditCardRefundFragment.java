/*
 * Shows the credit-card refund confirmation screen and submits the refund through its presenter.
 * It embeds a RefundToCashFragment, picks in-store or delivery text, and routes the return-cash
 * tap to the presenter. The presenter answers through showRefundSuccess, showRefundError or
 * showNetworkError. On success this fragment swaps in a RefundSuccessFragment whose text depends
 * on the store and 24-hour flags. The presenter is built in onCreate from the arguments and
 * released in onDestroyView through onComplete, after which it holds no view.
 */
package com.cysario.fly.order.refundatm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysario.fly.ModelFactory;
import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FragmentUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.pay.view.PayNavigationView;
import com.teldebex.e7plife.R;

public class CreditCardRefundFragment extends ProgressFragment implements CreditCardRefundView{
    private CreditCardRefundPresenter presenter;

    /**
     * isCG is stored under "isCouponGroup", which onCreateView and showRefundSuccess read back,
     * and receiveType is stored under "isReceive".
     */
    public static CreditCardRefundFragment newCreditCardInstance(String oid, String reason, boolean isToshop, boolean isCG, String name, String address, int pageTheme, boolean is24H, int receiveType) {
        CreditCardRefundFragment fragment = new CreditCardRefundFragment();
        fragment.setPageTheme(pageTheme);
        fragment.getArguments().putString("oid", oid);
        fragment.getArguments().putString("reason", reason);
        fragment.getArguments().putBoolean("isToshop", isToshop);
        fragment.getArguments().putBoolean("isCouponGroup", isCG);
        fragment.getArguments().putString("name", name);
        fragment.getArguments().putString("address", address);
        fragment.getArguments().putBoolean("is24H", is24H);
        fragment.getArguments().putInt("isReceive", receiveType);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.order_refund_confirm_by_creditcard_fragment, container, false);
        setRootView(rootView);

        try{
            String reason = getArguments().getString("reason", "");
            String oid = getArguments().getString("oid");
            boolean isToshop = getArguments().getBoolean("isToshop");
            boolean isCG = getArguments().getBoolean("isCouponGroup");
            String name = getArguments().getString("name", "");
            String address = getArguments().getString("address", "");
            boolean is24H = getArguments().getBoolean("is24H");
            // A missing receive type becomes -1 here and in onCreate, unlike the 0 that
            // AtmRefundFragment reads.
            int isReceive = getArguments().getInt("isReceive", -1);

            ProgressFragment refundFragment = RefundToCashFragment.newInstance(oid, reason, isToshop, isCG, name, address, getPageTheme(), is24H, isReceive);
            refundFragment.setPendingCount(getPendingCount());
            // The embedded section goes into this layout's credit-card container, not the ATM one.
            FragmentUtils.replaceFragmentNoHistory(getActivity(), R.id.fragment_return_17cash_creditcard_box, refundFragment);

            PayNavigationView payNavTop = (PayNavigationView)rootView.findViewById(R.id.nav_top);
            payNavTop.setStep(2);

            TextView tvReturnDesc = (TextView)rootView.findViewById(R.id.tv_return_description);
            if(isToshop){
                tvReturnDesc.setText(R.string.order_refund_confirm_ccard_17);
            }else{
                tvReturnDesc.setText(R.string.order_refund_confirm_ccard_delivery);
            }

            TextView tvReturnCash = (TextView)rootView.findViewById(R.id.tv_return_cash);
            tvReturnCash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The presenter first calls onResult on this view and then sends the network
                    // request.
                    presenter.onReturnCashClick();
                }
            });
        }catch (Exception ex){LogUtils.logException(ex);}
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try{
            // Releases the result model and clears the presenter's view. A response that arrives
            // later then finds the view null, and the presenter's own catch blocks log the
            // resulting exception.
            presenter.onComplete();
        }catch(Exception ex){LogUtils.logException(ex);}
    }

    @Override
    public void showRefundSuccess(boolean isShowCreditNote){
        try{
            // In-store keeps the credit-card default text. For delivery, is24H selects the 24-hour
            // variant. Example: isToshop false and is24H true gives
            // order_refund_success_ccard_delivery_24h.
            int tipsResId = R.string.order_refund_success_ccard;
            boolean isToshop = getArguments().getBoolean("isToshop");
            boolean is24H = getArguments().getBoolean("is24H");
            if(!isToshop){
                if(is24H){
                    tipsResId = R.string.order_refund_success_ccard_delivery_24h;
                }else{
                    tipsResId = R.string.order_refund_success_ccard_delivery;
                }
            }

            RefundSuccessFragment fragment =
                    RefundSuccessFragment.newRefundInstance(isShowCreditNote, tipsResId, getArguments().getBoolean("isCouponGroup"), getPageTheme());
            FragmentUtils.replaceFragment(getActivity(), getPendingCount(), fragment, getActionBarTitle());
            // The title is changed only after the replace, which received the old title.
            setActionBarTitleRes(R.string.order_refund_success_title);

            // Recorded only after the success screen is in place; an exception earlier in this
            // block skips it.
            AnalyticsTracker.trackRefund();
        }catch(Exception ex){LogUtils.logException(ex);}
    }

    @Override
    public void showNetworkError(){
        try{
            // A generic network message is used, not the throwable's text.
            FlyApp.showToast(getString(R.string.fail_internet_try_later));
        }catch(Exception ex){LogUtils.logException(ex);}
    }

    @Override
    public void showRefundError(String message){
        try{
            // The server's failure reason is shown as it is.
            FlyApp.showToast(message);
        }catch(Exception ex){LogUtils.logException(ex);}
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        try{
            // super.onCreate sits inside the try, so an exception from it, or from reading the
            // arguments, is logged and leaves presenter null.
            super.onCreate(savedInstanceState);
            String reason = getArguments().getString("reason", "");
            String oid = getArguments().getString("oid");
            String name = getArguments().getString("name", "");
            String address = getArguments().getString("address", "");
            int isReceive = getArguments().getInt("isReceive", -1);
            // The presenter gets only oid, reason, name, address and receive type; the store,
            // coupon group and 24-hour flags stay in the arguments for this fragment's own use.
            presenter = new CreditCardRefundPresenterImpl(this, ModelFactory.createRefundResultModel(), oid, reason, name, address, isReceive);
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
