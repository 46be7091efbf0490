/*
 * Shows the full details of one past payment record, filled from the WalletPaymentResponseDTO
 * given to setTradeResult. The result must be set before the view is created, because onCreateView
 * fills every field from it right away. The host activity must implement the page listener, which
 * is bound on attach and cleared on detach.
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
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageEnum;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageListener;
import com.cysario.fly.e7lifepay.model.WalletPaymentResponseDTO;
import com.teldebex.e7plife.R;

public class CysaRioPayPaymentRecordDetailFragment extends BaseFragment {

  private String tag = this.getClass().getName();
  private WalletPaymentResponseDTO tradeResult;
  private CysaRioPayPageEnum recordPage = CysaRioPayPageEnum.MainPage;
  private CysaRioPayPageListener pageListener;

  public static CysaRioPayPaymentRecordDetailFragment newInstance() {

    return new CysaRioPayPaymentRecordDetailFragment();
  }

  public CysaRioPayPaymentRecordDetailFragment() {}

  /**
   * Returns this so setup can be chained onto newInstance.
   */
  public CysaRioPayPaymentRecordDetailFragment setTradeResult(WalletPaymentResponseDTO tradeResult) {

    this.tradeResult = tradeResult;
    return this;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.cysario_pay_payment_record_detail_fragment, container, false);
    // setRootView runs before showRecordDetails, which looks up its views with findView.
    super.setRootView(rootView);
    this.showRecordDetails();
    return rootView;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      pageListener = (CysaRioPayPageListener) activity;
    }
    catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnCysaRioPayPageListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    pageListener = null;
  }

  private void showRecordDetails() {
    TextView ServiceTradeNo = (TextView) this.findView(R.id.tvServiceTradeNo);
    TextView tvStoreName = (TextView) this.findView(R.id.tv_store_name);
    TextView tvDate = (TextView) this.findView(R.id.tv_date);
    TextView tvMoney = (TextView) this.findView(R.id.tv_money);
    TextView tvStatus = (TextView) this.findView(R.id.tv_status);
    TextView tvBankName = (TextView) this.findView(R.id.tv_bank_name);
    TextView tvCardNumber = (TextView) this.findView(R.id.tv_card_number);
    TextView tvPhone = (TextView) this.findView(R.id.tv_phone);
    TextView tvAuthId = (TextView) this.findView(R.id.tvAuthId);

    ServiceTradeNo.setText(this.tradeResult.getServiceTradeNo());
    tvStoreName.setText(this.tradeResult.getStoreName());
    // The merchant trade date is formatted by DateUtility with its HyphenAndColonSecond delimiter
    // option.
    tvDate.setText(DateUtility.format(this.tradeResult.getMerchantTradeDate(), DateUtility.Delimiter.HyphenAndColonSecond));
    // The amount gets the currency label string and a space in front of the number as formatted by
    // StringUtils.
    tvMoney.setText(getString(R.string.e7lifepay_ntd) + " " + StringUtils.formatNumber(this.tradeResult.getTradeAmount()));
    // The remaining fields are copied as the result gives them, with no formatting here.
    tvStatus.setText(this.tradeResult.getTradeStatusName());
    tvBankName.setText(this.tradeResult.getBankName());
    tvCardNumber.setText(this.tradeResult.getCardNumberShelterForShow());
    tvPhone.setText(this.tradeResult.getBankServicePhone());
    tvAuthId.setText(this.tradeResult.getAuthIdResp());
  }

}
