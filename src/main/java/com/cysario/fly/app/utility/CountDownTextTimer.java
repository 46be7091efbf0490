/*
 * A CountDownTimer that writes the time left into a TextView on each tick and an expired text on
 * finish, holding the view only through a WeakReference. Once the view is collected, the next tick
 * cancels the timer. The caller still has to call start().
 */
package com.cysario.fly.app.utility;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.teldebex.e7plife.R;

import java.lang.ref.WeakReference;

/**
 * 專用於頁面顯示秒數的Timer
 */

public class CountDownTextTimer extends CountDownTimer {

    private WeakReference<TextView> textViewRef;

    public CountDownTextTimer(long millisInFuture, long countDownInterval, TextView textView) {
        super(millisInFuture, countDownInterval);
        if (textView == null) {
            return;
        }

        // 1000 * 60 * 60 * 24 is 86,400,000 ms, one day. Longer durations show a fixed text and
        // leave textViewRef null, so the first tick cancels the timer.
        if (millisInFuture > 1000 * 60 * 60 * 24) {
            textView.setText(textView.getContext().getResources().getString(R.string.endtime_over24));
        } else {
            textViewRef = new WeakReference<>(textView);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (textViewRef != null && textViewRef.get() != null) {
            textViewRef.get().setText(FlyTextUtils.formatDuration(millisUntilFinished));
        } else {
            this.cancel();
        }
    }

    @Override
    public void onFinish() {
        if (textViewRef != null && textViewRef.get() != null) {
            textViewRef.get().setText(FlyTextUtils.getExpiredText());
        }
    }

}
