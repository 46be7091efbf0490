/*
 * Shows a payment barcode for the default credit card and waits for a point-of-sale terminal to
 * complete the payment. A PosHandler drives three repeating jobs through message codes: requesting
 * a barcode, polling the payment status, and refreshing the expiry countdown. The API callbacks
 * schedule the next message on that handler, and stopPolling removes all three. A payment that
 * leaves the Ready state, or too many failed status queries, hands a result to the host
 * PaymentViewListener and navigates to the result page. A ConnectivityReceiver registered on
 * attach updates the connection indicator and restarts the cycle when the network returns with no
 * barcode held.
 */
package com.cysario.fly.e7lifepay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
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
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.BarcodeGenerator;
import com.cysario.fly.app.utility.ColorUtils;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.callback.Releasable;
import com.cysario.fly.common.model.ResponseInfo;
import com.cysario.fly.e7lifepay.model.CysaRioPayConfig;
import com.cysario.fly.e7lifepay.model.CysaRioPayCreditSaveDTO;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageEnum;
import com.cysario.fly.e7lifepay.model.CysaRioPayStorage;
import com.cysario.fly.e7lifepay.model.PaymentApi;
import com.cysario.fly.e7lifepay.model.PaymentApiClient;
import com.cysario.fly.e7lifepay.model.PaymentBarcodeDTO;
import com.cysario.fly.e7lifepay.model.PaymentViewListener;
import com.cysario.fly.e7lifepay.model.TradeStatusEnum;
import com.cysario.fly.e7lifepay.model.WalletPaymentResponseDTO;
import com.teldebex.e7plife.R;

import java.lang.ref.WeakReference;

public class PosPaymentFragment extends BaseFragment {
    private final String TAG = this.getClass().getName();
    private PaymentViewListener pageListener;
    private PaymentApi posApi;
    private CysaRioPayStorage cardStore;

    /**
     * Holds the barcode currently displayed. An empty string means there is no barcode, and in
     * that case pollPayment waits without querying.
     */
    private String barcode = "";
    private String platform = "";
    private String memberId = "";

    /**
     * The last known network state. It starts false, so the first connected broadcast updates the
     * indicator through setConnected.
     */
    private boolean isConnected;
    private int connectedTextColor;
    private int disconnectedTextColor;
    /**
     * Counts status queries that have not yet had a successful reply. It rises in pollPayment and
     * falls in onSuccess, so only failed queries accumulate.
     */
    private int retryCount = 0;
    /**
     * The elapsed-realtime moment at which the current barcode expires, set 100 s after a barcode
     * is received.
     */
    private long barcodeExpireTime;
    private TextView countdownText;

    private ConnectivityReceiver connectivityReceiver;
    /**
     * The handler keeps only a weak reference to this fragment, so queued messages do not keep a
     * dismissed fragment alive.
     */
    private final Handler handler = new PosHandler(this);

    public static PosPaymentFragment newInstance() {
        return new PosPaymentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup parent, Bundle savedInstanceState) {
        this.setHasOptionsMenu(true);
        // A new API client is created with each view and released in onDestroyView.
        posApi = new PaymentApiClient();

        View rootView = inflater.inflate(R.layout.cysario_pay_pos_fragment, parent, false);
        this.setRootView(rootView);

        setupConnectButton();

        return rootView;
    }

    @SuppressLint("SetTextI18n")
    private void showBarcode(String barcodeNumber) {
        ImageView barcodeImage = (ImageView) this.findCachedView(R.id.iv_barcode);
        ImageView qrcodeImage = (ImageView) this.findCachedView(R.id.iv_grcode);
        TextView barcodeNumberText = (TextView) this.findCachedView(R.id.tv_barcode_number);
        try {
            // A null number restores the placeholder images and hides the number text.
            if (barcodeNumber == null) {
                barcodeImage.setImageResource(R.drawable.e7lifepay_barcode);
                qrcodeImage.setImageResource(R.drawable.e7lifepay_grcode);
                barcodeNumberText.setText("");
                barcodeNumberText.setVisibility(View.GONE);
            } else {
                // The same number is rendered both as a Code 128 barcode and as a QR code. The
                // number text below is wrapped in asterisks, so "123" shows as "*123*".
                Bitmap barcode = BarcodeGenerator.createCode128(barcodeNumber, this.getActivity());
                Bitmap qrcode = BarcodeGenerator.createQrCode(barcodeNumber, this.getActivity());
                barcodeImage.setImageBitmap(barcode);
                qrcodeImage.setImageBitmap(qrcode);
                barcodeNumberText.setText("*" + barcodeNumber + "*");
                barcodeNumberText.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setupConnectButton() {
        countdownText = (TextView) this.findCachedView(R.id.tv_msg2);
        // The view is set up first, so countdownText exists before the first barcode request runs.
        startPolling();

        final Button settingButton = (Button) this.findCachedView(R.id.btn_connect);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button opens the system settings screen so the user can restore a network
                // connection.
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                PosPaymentFragment.this.startActivity(intent);
            }
        });
    }

    private void setConnectGroupVisible(boolean isVisible) {
        LinearLayout connectGroup = (LinearLayout) this.findCachedView(R.id.ll_connect_group);
        connectGroup.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void updateCountdown() {
        try {
            // The gap is the remaining validity in milliseconds. For example, with
            // barcodeExpireTime at 150000 and an elapsed time of 110000, the gap of 40000 is
            // passed to formatMinutesSeconds. After expiry the gap becomes negative.
            final long gap = barcodeExpireTime - SystemClock.elapsedRealtime();
            String text = FlyTextUtils.formatMinutesSeconds(gap);
            if (countdownText != null) {
                countdownText.setText(getString(R.string.e7lifepay_pos_countdown, text));
            }
        } catch (Exception exception) {
            LogUtils.logException(exception);
        }
    }

    public void requestBarcode() {
        // The countdown shows "--" until a new barcode arrives and schedules ticks again.
        countdownText.setText(getString(R.string.e7lifepay_pos_countdown, "--"));

        // With no credit card set, no request is made and no retry is scheduled. Only the reload
        // action or a reconnect with no barcode starts a new request.
        if (cardStore.getSetting().isHasCreditCardSet() == false) return;

        String cardToken = cardStore.getSetting().getDefaultCreditCard().getCardToken();
        posApi.getPaymentBarcode(platform, cardToken, memberId,
                new PaymentApi.PaymentBarcodeCallback() {
                    @Override
                    public void onFailure(int statusCode, int type, PaymentBarcodeDTO responseData, String errorMessage) {
                        // saveCardToken removes pending barcode and countdown messages first, so
                        // this delayed barcode request is the only one of those left queued.
                        if (type == 7202) {  // server returned a new card token
                            saveCardToken(responseData.getCardToken());
                            handler.sendEmptyMessageDelayed(1, 100000);
                        } else {
                            // After a non-token failure no new barcode request is scheduled. When
                            // offline, the connect group is shown, and the later reconnect
                            // restarts the cycle because barcode is now empty.
                            showBarcode(null);
                            barcode = "";
                            isConnected = SystemUtility.isNetworkConnected();
                            if (!isConnected) setConnectGroupVisible(true);
                            else showAlert(FlyTextUtils.withNetworkCode(errorMessage, statusCode, type));
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, PaymentBarcodeDTO responseData, String message, ResponseInfo responseInfo) {
                        if (statusCode == 1000) {  // Successful
                            // On success the barcode is valid for 100 s. A new request is queued
                            // at that time, countdown ticks start in 1 s, and the expiry moment is
                            // recorded for those ticks.
                            barcode = responseData != null ? responseData.getBarcode() : "";
                            if (responseData != null) showBarcode(barcode);
                            else showBarcode(null);
                            handler.sendEmptyMessageDelayed(1, 100000);
                            handler.sendEmptyMessageDelayed(3, 1000);
                            barcodeExpireTime = SystemClock.elapsedRealtime() + 100000;
                        } else if (statusCode == 7202) {  // server returned a new card token
                            // The refreshed token is stored and a new barcode is requested 1 s
                            // later with it.
                            saveCardToken(responseData.getCardToken());
                            handler.sendEmptyMessageDelayed(1, 1000);
                        } else {
                            // Other status codes clear the barcode and retry after 1 s. The
                            // connect group is shown only if the last known state is disconnected.
                            showBarcode(null);
                            barcode = "";
                            handler.sendEmptyMessageDelayed(1, 1000);
                            if (!isConnected) setConnectGroupVisible(true);
                        }
                    }
                });
    }

    public void saveCardToken(String token) {
        // Pending barcode requests and countdown ticks are removed even when the token is empty.
        // Status polling (message 2) is left queued.
        handler.removeMessages(1);
        handler.removeMessages(3);

        // An empty or null token leaves the stored default card unchanged.
        if (FlyTextUtils.isNullOrEmpty(token) == false) {
            CysaRioPayCreditSaveDTO creditCard = cardStore.getSetting().getDefaultCreditCard();
            creditCard.setCardToken(token);
            cardStore.setDefaultCreditCard(creditCard);
        }
    }

    public void pollPayment() {
        // Five outstanding failed queries end the wait. For example, with retryCount at 4, one
        // more failure raises it to 5, and the next poll gives up and reports a failure.
        if (retryCount < 5) {
            if (FlyTextUtils.isNullOrEmpty(barcode) == false) {
                retryCount++;
                String token = cardStore.getSetting().getDefaultCreditCard().getCardToken();
                posApi.queryWalletPayment(token, barcode, new PaymentApi.WalletPaymentResponseCallback() {
                    @Override
                    public void onFailure(int httpStatus, int code, Void aVoid, String s) {
                        // A failed query is not counted back down, and the status is polled again
                        // in 2 s.
                        handler.sendEmptyMessageDelayed(2, 2000);
                    }

                    @Override
                    public void onSuccess(int i, WalletPaymentResponseDTO result, String s, ResponseInfo responseInfo) {
                        // A reply cancels the increment made for this query, so successful polls
                        // never use up the five attempts.
                        retryCount--;
                        // A null result polls again in 2 s.
                        if (result == null) {
                            handler.sendEmptyMessageDelayed(2, 2000);
                            return;
                        }
                        // Ready means the terminal has not finished yet, so polling continues. Any
                        // other status stops all three jobs and shows that result.
                        if (result.getTradeStatusEnum() == TradeStatusEnum.Ready) {
                            handler.sendEmptyMessageDelayed(2, 2000);
                        } else {
                            stopPolling();
                            pageListener.showPaymentResult(result);
                            pageListener.navigateToPage(CysaRioPayPageEnum.POSResult);
                        }
                    }
                });
            } else {
                // While no barcode is held, polling keeps waiting every 2 s without querying or
                // counting.
                handler.sendEmptyMessageDelayed(2, 2000);
            }
        } else {
            stopPolling();
            // A synthetic result with only the Failure status is built, so the result page shows
            // its failure layout.
            WalletPaymentResponseDTO result = new WalletPaymentResponseDTO();
            result.setTradeStatus(TradeStatusEnum.Failure.getValue());
            pageListener.showPaymentResult(result);
            pageListener.navigateToPage(CysaRioPayPageEnum.POSResult);
        }
    }

    private void startPolling() {
        // A barcode is requested at once, and the first status poll follows 2 s later.
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessageDelayed(2, 2000);
    }

    private void stopPolling() {
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.e7lifepay_reload_action, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int count = item.getItemId();
        if (count != R.id.action_reload) {
            return super.onOptionsItemSelected(item);
        }
        // Queued messages are removed before restarting, so the reload does not leave two parallel
        // chains of requests or polls.
        stopPolling();
        startPolling();
        return true;
    }

    @Override
    public void onPause() {
        // Brightness is raised only on versions below Honeycomb. It is raised on resume and
        // restored here on pause.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            SystemUtility.restoreScreenBrightness(this.getContext());

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            SystemUtility.setMaxScreenBrightness(this.getContext());
    }

    @Override
    public void onDetach() {
        // Mirrors onAttach: the receiver is unregistered, the listener is dropped, and all queued
        // jobs are removed, so no callback navigates after detach.
        if (connectivityReceiver != null)
            this.getActivity().unregisterReceiver(connectivityReceiver);

        pageListener = null;
        stopPolling();

        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        try {
            // The assignment compiles without a cast, so PaymentApi is a Releasable. Errors while
            // releasing are logged and do not stop view destruction.
            Releasable releasable = posApi;
            if (releasable != null) releasable.release();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            pageListener = (PaymentViewListener) activity;

            // Every attach registers the receiver for connectivity broadcasts, and onDetach
            // unregisters it. The receiver object is created only once per fragment.
            IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            if (this.connectivityReceiver == null)
                this.connectivityReceiver = new ConnectivityReceiver(this);

            activity.registerReceiver(connectivityReceiver, intentFilter);

            // The indicator colours are resolved once here and reused by setConnected.
            this.connectedTextColor = ColorUtils.getColor2(this.getActivity(), R.color.e7lifepay_connect_text_green);
            this.disconnectedTextColor = ColorUtils.getColor2(this.getActivity(), R.color.gray999);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCysaRioPayPageListener");
        }

        try {
            // The platform, member ID and member-specific storage are loaded on every attach. They
            // must exist before the view starts polling, because requestBarcode reads the storage.
            platform = CysaRioPayConfig.getPlatform();
            memberId = CysaRioPayConfig.getMemberID();
            cardStore = new CysaRioPayStorage(this.getActivity(), memberId);
        } catch (ClassCastException ex) {
            throw new ClassCastException(this.getActivity().getApplication().toString() + " must implement IE7LifePayApp");
        }
    }

    private static class PosHandler extends Handler {
        private final WeakReference<PosPaymentFragment> fragmentRef;

        public PosHandler(PosPaymentFragment fragment) {
            fragmentRef = new WeakReference<PosPaymentFragment>(fragment);
        }

        // 1: request barcode, 2: poll payment status, 3: refresh countdown
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment has been collected are dropped.
            if (fragmentRef == null || fragmentRef.get() == null) return;
            switch (msg.what) {
                case 1:
                    fragmentRef.get().requestBarcode();
                    break;
                case 2:
                    fragmentRef.get().pollPayment();
                    break;
                case 3:
                    fragmentRef.get().updateCountdown();
                    // Countdown ticks reschedule themselves every second until stopPolling or
                    // saveCardToken removes message 3.
                    sendEmptyMessageDelayed(3, 1000);
                    break;
            }
        }
    }

    /**
     * This is an inner class, so it also holds the outer fragment. It is given that same fragment
     * explicitly.
     */
    class ConnectivityReceiver extends BroadcastReceiver {
        private final PosPaymentFragment fragment;

        public ConnectivityReceiver(PosPaymentFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (fragment == null) return;
            String packageName = intent != null ? intent.getPackage() : null;
            // Ignores intents that name a package other than this app's package. A null intent
            // still triggers a re-check.
            if (packageName != null && !FlyApp.getInstance().getPackageName().equals(packageName)) return;

            // The current network state is read directly, since the broadcast's extras are not
            // examined.
            fragment.setConnected(SystemUtility.isNetworkConnected());
        }
    }

    public void setConnected(boolean isConnected) {
        // Only a change of state updates the views, so repeated broadcasts with the same state do
        // nothing.
        if (this.isConnected == isConnected) return;

        this.isConnected = isConnected;
        ImageView connectImage = (ImageView) this.findCachedView(R.id.iv_connect);
        TextView connectText = (TextView) this.findCachedView(R.id.tv_connect_text);

        if (this.isConnected) {
            connectImage.setImageResource(R.drawable.e7lifepay_connect_success);
            connectText.setTextColor(this.connectedTextColor);
            connectText.setText(getString(R.string.connect));
            setConnectGroupVisible(false);
            // On reconnect the cycle restarts only when no barcode is held. A displayed barcode
            // keeps its existing timers.
            if (barcode == null || barcode.equals("")) {
                stopPolling();
                startPolling();
            }
        } else {
            connectImage.setImageResource(R.drawable.e7lifepay_connect_fail);
            connectText.setTextColor(this.disconnectedTextColor);
            connectText.setText(getString(R.string.disconnect));
        }
    }
}
