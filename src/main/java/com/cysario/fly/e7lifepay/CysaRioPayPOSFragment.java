/*
 * Shows a payment barcode and QR code for the default saved credit card, refreshes it on a timer,
 * and polls the server until the payment made with that barcode leaves the Ready state. One
 * Handler drives three repeating jobs by message code: 1 fetches a new barcode, 2 checks payment
 * status, and 3 ticks the on-screen countdown once a second. The barcode fetch stores
 * barcodeNumber, which the status poll reads, and sets countdownEndTime, which the countdown
 * reads. A connectivity receiver updates the connection indicator and restarts the timers when the
 * network returns with no barcode on screen. When a final status arrives, or too many status
 * requests pile up, the timers stop and the host activity is told to show the result page.
 */
package com.cysario.fly.e7lifepay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.BarcodeBitmaps;
import com.cysario.fly.app.utility.BeaconHelper;
import com.cysario.fly.app.utility.ColorResolver;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.common.model.ApiErrorInfo;
import com.cysario.fly.e7lifepay.model.CreditCardApi;
import com.cysario.fly.e7lifepay.model.CreditCardApiImpl;
import com.cysario.fly.e7lifepay.model.CreditCardManager;
import com.cysario.fly.e7lifepay.model.CysaRioPayConfig;
import com.cysario.fly.e7lifepay.model.CysaRioPayCreditSaveDTO;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageEnum;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageListener;
import com.cysario.fly.e7lifepay.model.PaymentBarcodeDTO;
import com.cysario.fly.e7lifepay.model.TradeStatusEnum;
import com.cysario.fly.e7lifepay.model.WalletPaymentResponseDTO;
import com.teldebex.e7plife.R;

import java.lang.ref.WeakReference;

public class CysaRioPayPOSFragment extends BaseFragment {

  private String tag = this.getClass().getName();
  private CreditCardApi paymentApi;
  private CysaRioPayPageListener pageListener;
  private CreditCardManager walletManager;
  /**
   * Empty until a barcode is fetched; while it is empty, status polling only reschedules itself,
   * and a reconnect restarts the timers.
   */
  private String barcodeNumber = "";
  private String platform = "";
  private String memberId = "";
  private ConnectivityReceiver receiver;
  /**
   * Starts false, so the first connected report from the receiver counts as a change and updates
   * the indicator.
   */
  private boolean connected;
  private int connectedColor;
  private int disconnectedColor;
  private TextView messageView;
  /**
   * Counts status requests started but not answered successfully; only onSuccess decrements it, so
   * failed requests also add to the count, and at 5 the next poll reports a failure result.
   */
  private int pendingRequests = 0;
  /**
   * Based on SystemClock.elapsedRealtime, which ignores wall-clock changes, so the countdown is
   * not thrown off if the device time is changed.
   */
  private long countdownEndTime;

  /**
   * Bound to the looper of the thread that creates the fragment; every scheduled job in this class
   * goes through it, so cancelTimers can stop all of them by message code.
   */
  private final Handler handler = new PollHandler(this);

  /**
   * Static with a weak reference so queued delayed messages, some up to 100 seconds out, do not
   * keep the fragment reachable; messages arriving after it is collected are dropped.
   */
  private static class PollHandler extends Handler {

    private final WeakReference<CysaRioPayPOSFragment> fragmentRef;

    public PollHandler(CysaRioPayPOSFragment fragment) {
      this.fragmentRef = new WeakReference<CysaRioPayPOSFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {

      if (this.fragmentRef == null || this.fragmentRef.get() == null) {
        return;
      }

      if (msg.what == 1) {
        this.fragmentRef.get().refreshBarcode();
      }
      else if (msg.what == 2) {
        this.fragmentRef.get().checkPaymentStatus();
      }
      else if (msg.what == 3) {
        // Code 3 reschedules itself every second, so one post starts a ticker that only
        // removeMessages(3) stops.
        this.fragmentRef.get().updateCountdown();
        this.sendEmptyMessageDelayed(3, 1000);
      }
    }
  }

  public static CysaRioPayPOSFragment newInstance() {
    CysaRioPayPOSFragment fragment = new CysaRioPayPOSFragment();
    return fragment;
  }

  public CysaRioPayPOSFragment() {}

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.setHasOptionsMenu(true);

    paymentApi = new CreditCardApiImpl();

    View rootView = inflater.inflate(R.layout.cysario_pay_pos_fragment, container, false);
    super.setRootView(rootView);
    // setupViews starts the timers, so the first barcode request is queued as soon as the view
    // exists.
    this.setupViews();
    return rootView;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host activity must implement CysaRioPayPageListener. The connectivity receiver is created
    // once, reused if attached again, and unregistered in onDetach.
    try {
      pageListener = (CysaRioPayPageListener) activity;

      IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
      if (receiver == null) {
        receiver = new ConnectivityReceiver(this);
      }
      activity.registerReceiver(receiver, filter);

      // Both colors are resolved once here and reused by setConnected on every state change.
      connectedColor = ColorResolver.getColor(getActivity(), R.color.e7lifepay_connect_text_green);
      disconnectedColor = ColorResolver.getColor(getActivity(), R.color.gray999);
    }
    catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnCysaRioPayPageListener");
    }
    try {
      // Platform and member ID are sent with each barcode request; the wallet manager is built for
      // that member and supplies the default card and its token.
      this.platform = CysaRioPayConfig.getPlatform();
      this.memberId = CysaRioPayConfig.getMemberID();
      this.walletManager = new CreditCardManager(this.getActivity(), this.memberId);
    }
    catch (ClassCastException e) {

      throw new ClassCastException(getActivity().getApplication().toString() + " must implement IE7LifePayApp");
    }
  }

  public void onResume() {
    super.onResume();
    // The beacon helper is only resumed and paused on API levels below Honeycomb (11).
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      BeaconHelper.resume(this.getContext());
    }
  }

  public void onPause() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      BeaconHelper.pause(getContext());
    }
    super.onPause();
  }

  @Override
  public void onDetach() {
    // Unregistering and removing all handler messages stops receiver and timer callbacks from
    // reaching a fragment that has lost its activity and listener.
    if (receiver != null) {
      getActivity().unregisterReceiver(receiver);
    }
    pageListener = null;
    this.cancelTimers();
    super.onDetach();
  }

  @Override
  public void onDestroyView() {
    // Cancels in-flight barcode or status calls so their callbacks do not run against a destroyed
    // view; a failure here is only logged so teardown still completes.
    try {
      if (this.paymentApi != null) {
        this.paymentApi.cancel();
      }
    }
    catch (Exception e) {
      ErrorLogger.log(e);
    }

    super.onDestroyView();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.e7lifepay_reload_action, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {
      case R.id.action_reload:
        // Reload clears every pending job, including the countdown ticker, then fetches a barcode
        // at once and resumes status polling after 2 seconds.
        this.cancelTimers();
        this.startTimers();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private void cancelTimers() {
    handler.removeMessages(1);
    handler.removeMessages(2);
    handler.removeMessages(3);
  }

  private void startTimers() {
    handler.sendEmptyMessage(1);
    handler.sendEmptyMessageDelayed(2, 2000);
  }

  private void setupViews() {
    // Assigned before the timers start because each barcode refresh and countdown tick writes into
    // this view.
    messageView = (TextView) this.findView(R.id.tv_msg2);
    this.startTimers();

    final Button connectButton = (Button) this.findView(R.id.btn_connect);

    connectButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Opens the system Settings screen so the user can turn on a network; the button sits in
        // the group shown when a barcode request fails while offline.
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        startActivity(intent);
      }
    });
  }

  @SuppressLint("SetTextI18n")
  private void showBarcode(String barcode) {
    ImageView barcodeView = (ImageView) this.findView(R.id.iv_barcode);
    ImageView qrCodeView = (ImageView) this.findView(R.id.iv_grcode);
    TextView barcodeTextView = (TextView) this.findView(R.id.tv_barcode_number);

    try {
      // Null shows placeholder images and hides the number text; a barcode string is rendered as
      // both a linear barcode and a QR code from the same value.
      if (barcode == null) {
        barcodeView.setImageResource(R.drawable.e7lifepay_bg_no_barcode);
        qrCodeView.setImageResource(R.drawable.e7lifepay_bg_no_qrcode);

        barcodeTextView.setText("");
        barcodeTextView.setVisibility(View.GONE);
      }
      else {

        barcodeView.setImageBitmap(BarcodeBitmaps.createBarcode(barcode, this.getActivity()));
        qrCodeView.setImageBitmap(BarcodeBitmaps.createQrCode(barcode, this.getActivity()));

        barcodeTextView.setText("*" + barcode + "*");
        barcodeTextView.setVisibility(View.VISIBLE);
      }
    }
    catch (Exception e) {
      // A rendering error is printed and leaves the views as they were.
      e.printStackTrace();
    }
  }

  private void setConnectGroupVisible(boolean visible) {
    LinearLayout connectGroup = (LinearLayout) this.findView(R.id.ll_connect_group);

    if (visible == true) {
      connectGroup.setVisibility(View.VISIBLE);
    }
    else {
      connectGroup.setVisibility(View.GONE);
    }
  }

  public void setConnected(boolean isConnected) {
    // Only a real change updates the views, so repeated broadcasts with the same state do nothing.
    if (this.connected == isConnected) {
      return;
    }

    this.connected = isConnected;
    ImageView connectImageView = (ImageView) this.findView(R.id.iv_connect);
    TextView connectTextView = (TextView) this.findView(R.id.tv_connect_text);
    if (this.connected == true) {
      connectImageView.setImageResource(R.drawable.e7lifepay_bg_connect);
      connectTextView.setTextColor(connectedColor);
      connectTextView.setText(getString(R.string.connect));
      this.setConnectGroupVisible(false);
      // On reconnect with no barcode on screen, the timers restart; this resumes fetching after a
      // failed request that scheduled no retry.
      if (barcodeNumber == null || barcodeNumber.equals("")) {
        this.cancelTimers();
        this.startTimers();
      }
    }
    else {
      // Going offline only changes the indicator; the timers keep running.
      connectImageView.setImageResource(R.drawable.e7lifepay_bg_disconnect);
      connectTextView.setTextColor(disconnectedColor);
      connectTextView.setText(getString(R.string.disconnect));
    }
  }

  /**
   * This always cancels the barcode and countdown timers, even for an empty token, so callers must
   * schedule the next barcode request themselves. Status polling goes on.
   */
  public void updateCardToken(String cardToken) {

    handler.removeMessages(1);
    handler.removeMessages(3);
    // The new token replaces the one in the default card and is saved, so the next refreshBarcode
    // reads it from settings.
    if (!StringUtils.isNullOrEmpty(cardToken)) {
      CysaRioPayCreditSaveDTO saveDTO = walletManager.getSettings().getDefaultCreditCard();
      saveDTO.setCardToken(cardToken);
      walletManager.saveCreditCard(saveDTO);
    }
  }

  public void refreshBarcode() {

    // The countdown shows -- until a fresh barcode sets a new end time.
    messageView.setText(getString(R.string.e7lifepay_pos_countdown, "--"));
    // Without a saved card nothing is requested and no next refresh is scheduled, so the barcode
    // loop stops until the timers are restarted.
    if (!this.walletManager.getSettings().isHasCreditCardSet()) {

      return;
    }

    String cardToken = this.walletManager.getSettings().getDefaultCreditCard().getCardToken();
    paymentApi.getPaymentBarcode(this.platform, cardToken, this.memberId, new CreditCardApi.BarcodeCallback() {

      @Override
      public void onSuccess(int status, PaymentBarcodeDTO paymentBarcodeDTO, String message, ApiErrorInfo errorInfo) {
        // Status 1000 keeps the barcode for 100 seconds (100000 ms), the same span used for the
        // countdown end time, and starts the ticker after 1 second.
        if (status == 1000) {

          if (paymentBarcodeDTO != null) {
            barcodeNumber = paymentBarcodeDTO.getBarcode();
            showBarcode(barcodeNumber);
          }
          else {
            barcodeNumber = "";
            showBarcode(null);
          }

          handler.sendEmptyMessageDelayed(1, 100000L);
          handler.sendEmptyMessageDelayed(3, 1000);
          countdownEndTime = SystemClock.elapsedRealtime() + 100000L;
        }
        else {

          // the card token has to be renewed before a barcode can be issued
          if (status == 7202) {
            // A 7202 result carries a renewed card token; it is saved and the barcode is requested
            // again after 1 second with that token.
            updateCardToken(paymentBarcodeDTO.getCardToken());
            handler.sendEmptyMessageDelayed(1, 1000);
          }
          else {
            // Any other status clears the barcode, which idles status polling, and retries every
            // second.
            showBarcode(null);
            barcodeNumber = "";
            handler.sendEmptyMessageDelayed(1, 1000);

            if (!connected) {
              setConnectGroupVisible(true);
            }
          }
        }
      }

      @Override
      public void onFailure(int httpStatus, int httpSubStatus, PaymentBarcodeDTO object, String message) {

        // A 7202 sub-status on failure also carries a new token, but here the retry waits the full
        // 100 seconds.
        if (httpSubStatus == 7202) {
          updateCardToken(object.getCardToken());
          handler.sendEmptyMessageDelayed(1, 100000L);
        }
        else {
          // Other failures clear the barcode and schedule no retry; connected is set directly,
          // bypassing setConnected, so a later connected broadcast still counts as a change and
          // restarts the timers.
          showBarcode(null);
          barcodeNumber = "";
          connected = BeaconHelper.isNetworkAvailable();
          if (!connected) {
            setConnectGroupVisible(true);
          }
          else {
            showMessageDialog(StringUtils.withNetworkCode(message, httpStatus, httpSubStatus));
          }
        }
      }

    });
  }

  public void checkPaymentStatus() {

    // With 4 requests counted, one more is sent; with 5, polling stops everything and reports a
    // locally built Failure result.
    if (this.pendingRequests < 5) {
      if (!StringUtils.isNullOrEmpty(barcodeNumber)) {
        this.pendingRequests++;
        String cardToken = this.walletManager.getSettings().getDefaultCreditCard().getCardToken();
        paymentApi.getPaymentStatus(cardToken, barcodeNumber, new CreditCardApi.PaymentStatusCallback() {

          @Override
          public void onSuccess(int status, WalletPaymentResponseDTO tradeResult, String message, ApiErrorInfo errorInfo) {
            pendingRequests--;

            // A null result is treated like Ready and polled again in 2 seconds.
            if (tradeResult == null) {
              handler.sendEmptyMessageDelayed(2, 2000);
              return;
            }

            // Ready means not yet settled; any other status is final, so all timers stop before
            // the listener gets the result and switches to the result page.
            if (tradeResult.getTradeStatusEnum() == TradeStatusEnum.Ready) {
              handler.sendEmptyMessageDelayed(2, 2000);
            }
            else {

              cancelTimers();
              pageListener.onPaymentResult(tradeResult);
              pageListener.onPageChange(CysaRioPayPageEnum.POSResult);
            }
          }

          @Override
          public void onFailure(int httpStatus, int httpSubStatus, Void object, String message) {
            handler.sendEmptyMessageDelayed(2, 2000);
          }
        });
      }
      else {
        // With no barcode yet there is nothing to ask about, so it checks again in 2 seconds.
        handler.sendEmptyMessageDelayed(2, 2000);
      }
    }
    else {

      this.cancelTimers();
      // The result built here has only its trade status set.
      WalletPaymentResponseDTO failureResult = new WalletPaymentResponseDTO();
      failureResult.setTradeStatus(TradeStatusEnum.Failure.getValue());

      pageListener.onPaymentResult(failureResult);
      pageListener.onPageChange(CysaRioPayPageEnum.POSResult);
    }
  }

  private void updateCountdown() {

    try {
      // One tick after a 100000 ms barcode leaves about 99000 ms remaining; formatting the value
      // is left to StringUtils.
      long remainingMillis = this.countdownEndTime - SystemClock.elapsedRealtime();
      String remainingTime = StringUtils.formatMinutesSeconds(remainingMillis);

      if (messageView != null) {
        messageView.setText(getString(R.string.e7lifepay_pos_countdown, remainingTime));
      }
    }
    catch (Exception e) {
      // Errors are only logged; handleMessage reschedules the next tick either way.
      ErrorLogger.log(e);
    }
  }

  /**
   * Holds the fragment explicitly and ignores the intent contents, asking BeaconHelper for the
   * current network state on every connectivity broadcast.
   */
  class ConnectivityReceiver extends BroadcastReceiver {

    private final CysaRioPayPOSFragment fragment;

    public ConnectivityReceiver(CysaRioPayPOSFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

      if (this.fragment == null) {
        return;
      }

      if (BeaconHelper.isNetworkAvailable()) {
        this.fragment.setConnected(true);
      }
      else {
        this.fragment.setConnected(false);
      }
    }
  }
}
