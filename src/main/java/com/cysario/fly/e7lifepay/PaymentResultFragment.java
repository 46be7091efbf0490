/*
 * Shows the outcome of a point-of-sale payment and offers the next step. Before the view is built,
 * the caller must supply the payment result through setPaymentResult and the storage through
 * setCardStore. onCreateView picks the success or failure layout from the trade status and binds
 * that layout's buttons, and each button asks the host PaymentViewListener to navigate. If the
 * stored setting enables sound, a success or failure clip is loaded into a SoundPool. That pool is
 * created on attach, plays each clip as soon as it loads, and is released on detach.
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
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageEnum;
import com.cysario.fly.e7lifepay.model.CysaRioPayStorage;
import com.cysario.fly.e7lifepay.model.PaymentViewListener;
import com.cysario.fly.e7lifepay.model.TradeStatusEnum;
import com.cysario.fly.e7lifepay.model.WalletPaymentResponseDTO;
import com.teldebex.e7plife.R;

public class PaymentResultFragment extends BaseFragment {
    private final String TAG = this.getClass().getName();
    private CysaRioPayPageEnum childPage = CysaRioPayPageEnum.POSResult;

    private PaymentViewListener pageListener;
    private WalletPaymentResponseDTO paymentResult;
    private CysaRioPayStorage cardStore;

    /**
     * Copied from the stored setting in onCreateView and read by the bind methods to decide
     * whether to load a clip.
     */
    private boolean soundEnabled;
    /**
     * Exists from onAttach until onDetach. Loading a clip into it is enough to play the clip,
     * because of the listener set in onAttach.
     */
    private SoundPool soundPool;

    public static PaymentResultFragment newInstance() {
        return new PaymentResultFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup parent, Bundle savedInstanceState) {
        View rootView;
        // cardStore and paymentResult must both be set before the view is created, since this line
        // and the next dereference them.
        soundEnabled = cardStore.getSetting().isSoundEnable();

        // Only the Success and Failure statuses get a layout. Any other status makes onCreateView
        // return null, so the fragment has no view.
        if (this.paymentResult.getTradeStatus() == TradeStatusEnum.Success.getValue()) {
            rootView = inflater.inflate(R.layout.cysario_pay_pos_success_fragment, parent, false);
            this.setRootView(rootView);

            this.bindSuccessButtons();
        } else if (this.paymentResult.getTradeStatus() == TradeStatusEnum.Failure.getValue()) {
            rootView = inflater.inflate(R.layout.cysario_pay_pos_failed_fragment, parent, false);
            this.setRootView(rootView);

            this.bindFailedButtons();
        } else {
            return null;
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener and the sound pool are cleared on detach, and releasing the pool frees its
        // loaded clips. onAttach creates a new pool the next time the fragment attaches.
        pageListener = null;
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            pageListener = (PaymentViewListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCysaRioPayPageListener");
        }

        // The pool allows up to 10 simultaneous streams on the music audio stream. The last
        // argument is the sample-rate quality.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        // play each sound as soon as it has been loaded
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sound, int status) {
                // Plays the loaded clip once at full left and right volume, with priority 0, no
                // loop and normal rate.
                soundPool.play(sound, 1, 1, 0, 0, 1);
            }
        });
    }

    public PaymentResultFragment setPaymentResult(WalletPaymentResponseDTO paymentResult) {
        this.paymentResult = paymentResult;
        return this;
    }

    /**
     * Returns this for chaining. It must be called before the view is created, because
     * onCreateView reads the sound setting from the store.
     */
    public PaymentResultFragment setCardStore(CysaRioPayStorage cardStore) {
        this.cardStore = cardStore;
        return this;
    }

    private void bindSuccessButtons() {
        TextView moneyText = (TextView) this.findCachedView(R.id.tv_money);
        // The success layout shows only the formatted amount, with no currency label.
        moneyText.setText(FlyTextUtils.formatNumber(paymentResult.getTradeAmount()));

        final Button checkRecordButton = (Button) this.findCachedView(R.id.btn_check_pay_record);
        checkRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageListener.navigateToPage(CysaRioPayPageEnum.PayRecordList);
            }
        });

        final Button finishPaymentButton = (Button) this.findCachedView(R.id.btn_finish_payment);
        finishPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageListener.navigateToPage(CysaRioPayPageEnum.MainPage);
            }
        });

        // When sound is enabled, the success clip starts playing as soon as it has loaded. When
        // sound is disabled, nothing is loaded and nothing plays.
        if (soundEnabled) soundPool.load(this.getActivity(), R.raw.ok, 1);
    }

    private void bindFailedButtons() {
        final Button changeCreditButton = (Button) this.findCachedView(R.id.btn_change_credit_card);
        changeCreditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageListener.navigateToPage(CysaRioPayPageEnum.CreditCardList);
            }
        });

        final Button tryAgainButton = (Button) this.findCachedView(R.id.btn_try_again);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageListener.navigateToPage(CysaRioPayPageEnum.POS);
            }
        });

        // The failure clip follows the same rule as the success clip: it is loaded only when sound
        // is enabled and plays once loading completes.
        if (soundEnabled) soundPool.load(this.getActivity(), R.raw.fail, 1);
    }
}
