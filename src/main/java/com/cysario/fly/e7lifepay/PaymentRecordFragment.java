/*
 * Shows the details of one wallet payment. A caller creates the fragment with newInstance, passes
 * the result through setPaymentResult, and adds the fragment; onCreateView then inflates the
 * detail layout and copies the result's fields into its text views. The host activity must
 * implement PaymentViewListener, which is checked when the fragment attaches.
 */
package com.cysario.fly.e7lifepay;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.DateUtility;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageEnum;
import com.cysario.fly.e7lifepay.model.PaymentViewListener;
import com.cysario.fly.e7lifepay.model.WalletPaymentResponseDTO;
import com.teldebex.e7plife.R;

public class PaymentRecordFragment extends BaseFragment {
    private final String TAG = this.getClass().getName();

    private CysaRioPayPageEnum childPage = CysaRioPayPageEnum.MainPage;
    private PaymentViewListener pageListener;
    private WalletPaymentResponseDTO paymentResult;

    public static PaymentRecordFragment newInstance() {
        return new PaymentRecordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup parent, Bundle savedInstanceState) {
        // The view is inflated without attaching it to parent, because the returned view is added
        // by the fragment machinery. setRootView runs before bindRecordFields, which reads the
        // views through findCachedView.
        View rootView = inflater.inflate(R.layout.cysario_pay_payment_record_detail_fragment, parent, false);
        this.setRootView(rootView);

        this.bindRecordFields();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attach fails with a ClassCastException that names the activity when the host does not
        // implement PaymentViewListener.
        try {
            pageListener = (PaymentViewListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCysaRioPayPageListener");
        }
    }

    /**
     * Returns this, so it can be chained as newInstance().setPaymentResult(result). The result is
     * kept only in a field, not in the fragment's arguments.
     */
    public PaymentRecordFragment setPaymentResult(WalletPaymentResponseDTO paymentResult) {
        this.paymentResult = paymentResult;
        return this;
    }

    /**
     * paymentResult must be set through setPaymentResult before the view is built; when it is
     * absent, as after the fragment is recreated, the fields are left unbound.
     */
    private void bindRecordFields() {
        if (paymentResult == null) {
            return;
        }
        TextView serviceTradeText = (TextView) this.findCachedView(R.id.tvServiceTradeNo);
        TextView storeNameText = (TextView) this.findCachedView(R.id.tv_store_name);
        TextView dateText = (TextView) this.findCachedView(R.id.tv_date);
        TextView moneyText = (TextView) this.findCachedView(R.id.tv_money);
        TextView statusText = (TextView) this.findCachedView(R.id.tv_status);
        TextView bankNameText = (TextView) this.findCachedView(R.id.tv_bank_name);
        TextView cardNumberText = (TextView) this.findCachedView(R.id.tv_card_number);
        TextView phoneText = (TextView) this.findCachedView(R.id.tv_phone);
        TextView authIdRespTv = (TextView) this.findCachedView(R.id.tvAuthId);

        serviceTradeText.setText(paymentResult.getServiceTradeNo());
        storeNameText.setText(paymentResult.getStoreName());
        // The merchant trade date string is reformatted by DateUtility with the
        // HyphenAndColonSecond delimiter style before it is shown.
        dateText.setText(DateUtility.formatDateString(paymentResult.getMerchantTradeDate(), DateUtility.Delimiter.HyphenAndColonSecond));
        // The amount is shown as the localized currency label, one space, and then the trade
        // amount formatted by FlyTextUtils.formatNumber.
        moneyText.setText(getString(R.string.e7lifepay_ntd) + " " + FlyTextUtils.formatNumber(paymentResult.getTradeAmount()));
        statusText.setText(paymentResult.getTradeStatusName());
        bankNameText.setText(paymentResult.getBankName());
        cardNumberText.setText(paymentResult.getCardNumberShelterForShow());
        phoneText.setText(paymentResult.getBankServicePhone());
        authIdRespTv.setText(paymentResult.getAuthIdResp());
    }
}
