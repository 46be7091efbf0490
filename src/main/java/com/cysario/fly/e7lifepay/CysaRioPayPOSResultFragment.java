/*
 * Shows the outcome of a POS payment: a success screen with the amount or a failure screen, each
 * with buttons that ask the host activity to change page, plus an optional sound. Callers must set
 * the trade result and wallet manager before the view is created, because onCreateView reads both.
 * The sound pool is created on attach, loaded during screen setup, and released on detach.
 */
package com.cysario.fly.e7lifepay;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.e7lifepay.model.CreditCardManager;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageEnum;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageListener;
import com.cysario.fly.e7lifepay.model.TradeStatusEnum;
import com.cysario.fly.e7lifepay.model.WalletPaymentResponseDTO;
import com.teldebex.e7plife.R;

public class CysaRioPayPOSResultFragment extends BaseFragment {

  private String tag = this.getClass().getName();
  /**
   * Only Success and Failure statuses produce a view; any other status makes onCreateView return
   * null.
   */
  private WalletPaymentResponseDTO tradeResult;
  private CreditCardManager walletManager;
  private CysaRioPayPageListener pageListener;
  private CysaRioPayPageEnum resultPage = CysaRioPayPageEnum.POSResult;
  private SoundPool soundPool;
  private boolean soundEnabled;

  public static CysaRioPayPOSResultFragment newInstance() {

    return new CysaRioPayPOSResultFragment();
  }

  public CysaRioPayPOSResultFragment() {}

  public CysaRioPayPOSResultFragment setTradeResult(WalletPaymentResponseDTO tradeResult) {

    this.tradeResult = tradeResult;
    return this;
  }

  public CysaRioPayPOSResultFragment setWalletManager(CreditCardManager walletManager) {
    this.walletManager = walletManager;
    return this;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Read once here so both screen setups decide on sound from the same setting.
    soundEnabled = this.walletManager.getSettings().isSoundEnable();
    View rootView = null;
    if (tradeResult.getTradeStatus() == TradeStatusEnum.Success.getValue()) {
      rootView = inflater.inflate(R.layout.cysario_pay_pos_success_fragment, container, false);
      super.setRootView(rootView);
      this.showSuccessView();
    }
    else if (tradeResult.getTradeStatus() == TradeStatusEnum.Failure.getValue()) {
      rootView = inflater.inflate(R.layout.cysario_pay_pos_failed_fragment, container, false);
      super.setRootView(rootView);
      this.showFailureView();
    }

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

    // Allows up to 10 streams on the music stream; it is created on attach, before onCreateView,
    // so the show methods can load into it.
    soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

      @Override
      public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Plays each sample as soon as it finishes loading, at full volume on both channels,
        // priority 0, no loop and normal rate, so loading a sound means playing it once.
        soundPool.play(sampleId, 1, 1, 0, 0, 1);
      }
    });
  }

  @Override
  public void onDetach() {
    super.onDetach();
    pageListener = null;
    if (soundPool != null) {
      // Releasing frees the loaded samples; nulling the field keeps a later detach from releasing
      // it twice.
      soundPool.release();
      soundPool = null;
    }
  }

  private void showSuccessView() {
    TextView tvMoney = (TextView) this.findView(R.id.tv_money);
    Button checkRecordBtn = (Button) this.findView(R.id.btn_check_pay_record);
    Button finishPayBtn = (Button) this.findView(R.id.btn_finish_payment);
    // The amount is formatted by StringUtils, without the currency label that the record detail
    // screen adds.
    tvMoney.setText(StringUtils.formatNumber(tradeResult.getTradeAmount()));

    checkRecordBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        pageListener.onPageChange(CysaRioPayPageEnum.PayRecordList);
      }
    });

    finishPayBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        pageListener.onPageChange(CysaRioPayPageEnum.MainPage);
      }
    });

    // Loading the ok sample plays it through the load-complete listener set on attach.
    if (soundEnabled) {
      soundPool.load(getActivity(), R.raw.ok, 1);
    }
  }

  private void showFailureView() {
    Button changeCardBtn = (Button) this.findView(R.id.btn_change_credit_card);
    Button tryPaymentAgainBtn = (Button) this.findView(R.id.btn_try_again);

    // Change card goes to the card list; try again returns to the POS page.
    changeCardBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        pageListener.onPageChange(CysaRioPayPageEnum.CreditCardList);
      }
    });

    tryPaymentAgainBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        pageListener.onPageChange(CysaRioPayPageEnum.POS);
      }
    });

    // Loading the fail sample plays it through the same load-complete listener.
    if (soundEnabled) {
      soundPool.load(getActivity(), R.raw.fail, 1);
    }
  }

}
