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

/**
 * Step 2 of the card refund flow. It embeds RefundToCashFragment and sends the card refund through
 * the presenter.
 */
public class CreditCardRefundFragment extends ProgressFragment implements CreditCardRefundView{
    private CreditCardRefundPresenter presenter;

    /**
     * The coupon-group flag is stored as "isCouponGroup", the key that onCreateView and
     * showRefundSuccess read back.
     */
    public static CreditCardRefundFragment newCreditCardInstance(String oid, String reason, boolean isToshop, boolean isCG, String name, String address, int pageTheme, boolean is24H, int receiveType) {
        CreditCardRefundFragment fragment = new CreditCardRefundFragment();
        fragment.setPageTheme(pageTheme);
        fragment.D3().putString("oid", oid);
        fragment.D3().putString("reason", reason);
        fragment.D3().putBoolean("isToshop", isToshop);
        fragment.D3().putBoolean("isCouponGroup", isCG);
        fragment.D3().putString("name", name);
        fragment.D3().putString("address", address);
        fragment.D3().putBoolean("is24H", is24H);
        fragment.D3().putInt("isReceive", receiveType);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.order_refund_confirm_by_creditcard_fragment, container, false);
        setRootView(rootView);

        try{
            String reason = D3().getString("reason", "");
            String oid = D3().getString("oid");
            boolean isToshop = D3().getBoolean("isToshop");
            boolean isCG = D3().getBoolean("isCouponGroup");
            String name = D3().getString("name", "");
            String address = D3().getString("address", "");
            boolean is24H = D3().getBoolean("is24H");
            // -1 is the fallback when "isReceive" is missing. onCreate uses the same default for
            // the presenter.
            int isReceive = D3().getInt("isReceive", -1);

            ProgressFragment refundFragment = RefundToCashFragment.newInstance(oid, reason, isToshop, isCG, name, address, getPageTheme(), is24H, isReceive);
            refundFragment.setPendingCount(getPendingCount());
            FragmentUtils.replaceFragmentNoHistory(H2(), R.id.fragment_return_17cash_creditcard_box, refundFragment);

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
            // Releases the presenter's model and clears its view reference once this view is gone.
            presenter.onComplete();
        }catch(Exception ex){LogUtils.logException(ex);}
    }

    @Override
    public void showRefundSuccess(boolean isShowCreditNote){
        try{
            // An in-store return keeps order_refund_success_ccard. Delivery picks the 24h or plain
            // delivery text by "is24H".
            int tipsResId = R.string.order_refund_success_ccard;
            boolean isToshop = D3().getBoolean("isToshop");
            boolean is24H = D3().getBoolean("is24H");
            if(!isToshop){
                if(is24H){
                    tipsResId = R.string.order_refund_success_ccard_delivery_24h;
                }else{
                    tipsResId = R.string.order_refund_success_ccard_delivery;
                }
            }

            RefundSuccessFragment fragment =
                    RefundSuccessFragment.newRefundInstance(isShowCreditNote, tipsResId, D3().getBoolean("isCouponGroup"), getPageTheme());
            // The title is read before setActionBarTitleRes, so the outgoing page keeps its own
            // title.
            FragmentUtils.replaceFragment(H2(), getPendingCount(), fragment, getActionBarTitle());
            setActionBarTitleRes(R.string.order_refund_success_title);

            AnalyticsTracker.trackRefund();
        }catch(Exception ex){LogUtils.logException(ex);}
    }

    @Override
    public void showNetworkError(){
        try{
            FlyApp.showToast(C5(R.string.fail_internet_try_later));
        }catch(Exception ex){LogUtils.logException(ex);}
    }

    @Override
    public void showRefundError(String message){
        try{
            FlyApp.showToast(message);
        }catch(Exception ex){LogUtils.logException(ex);}
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        try{
            // super.onCreate sits inside the try, and if anything here throws, presenter stays
            // null.
            super.onCreate(savedInstanceState);
            String reason = D3().getString("reason", "");
            String oid = D3().getString("oid");
            String name = D3().getString("name", "");
            String address = D3().getString("address", "");
            int isReceive = D3().getInt("isReceive", -1);
            // isToshop, is24H and the coupon flag are not passed. The request carries only the
            // order, reason, receiver and receive type.
            presenter = new CreditCardRefundPresenterImpl(this, ModelFactory.getRefundModel(), oid, reason, name, address, isReceive);
        }catch(Exception ex){LogUtils.logException(ex);}
    }

    @Override
    public void onViewCreated(Bundle view) {
        super.onViewCreated(view);
        try{
            AnalyticsTracker.sendAppView(getActionBarTitle());
        }catch(Exception ex){LogUtils.logException(ex);}
    }
}
