/*
 * Fills a product card with name, image, description and end time, showing the end time either as
 * a live countdown or as a fixed date. The choice follows whether the end-time icon in the layout
 * is visible. setProductInfo starts the timer and remembers the end time. The detach callback
 * cancels the timer when the view leaves the window, and the attach callback starts a fresh one
 * from the remembered end time when it returns.
 */
package com.cysario.fly.pay.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.CountDownTextTimer;
import com.teldebex.e7plife.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ProductInfoView extends LinearLayout {
    private CountDownTimer countDownTimer;
    /**
     * Non-null only while a countdown is in use; onAttachedToWindow relies on it to rebuild the
     * timer.
     */
    private Date countDownEndTime;

    public ProductInfoView(Context context) {
        super(context);
        initView(context);
    }

    public ProductInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProductInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LinearLayout.inflate(context, R.layout.pay_productinfo_view, this);
    }

    @SuppressLint("SimpleDateFormat")
    public void setProductInfo(String imageUrl, String name, String desc, Date endTime) {
        TextView titleTextView = (TextView) findViewById(R.id.txt_pay_root_product_name);
        titleTextView.setText(name);

        ImageLoader imageLoader = new ImageLoader();
        ImageView imgView = (ImageView) findViewById(R.id.img_pay_root_product);
        imageLoader.loadUrlSimple(getContext(), imageUrl, imgView, R.drawable.full_img_loading, false);
        ImageView hotSaleFlagView = (ImageView) this.findViewById(R.id.iv_endtimeicon);
        TextView descTextView = (TextView) findViewById(R.id.tv_description);
        descTextView.setText(desc);

        // Any timer from an earlier call is cancelled before the end time is cleared, so two
        // timers never write to the same text view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownEndTime = null;
        TextView endTimeTextView = (TextView) findViewById(R.id.txt_pay_root_product_end_time);
        if (hotSaleFlagView.getVisibility() == VISIBLE) {
            // Remaining time is the end time minus now. For example, an end one hour away gives
            // 3,600,000 ms, counted down in 1,000 ms ticks.
            long millis = endTime.getTime() - System.currentTimeMillis();
            long ms = TimeUnit.MILLISECONDS.toMillis(millis);
            countDownTimer = new CountDownTextTimer(ms, 1000, endTimeTextView);
            countDownTimer.start();
            countDownEndTime = endTime;
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            String endTimeText = simpleDateFormat.format(endTime);
            endTimeTextView.setText(endTimeText);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (countDownEndTime != null) {
            countDownTimer.cancel();
            // Remaining time is measured again on attach, so the countdown reflects the time that
            // passed while the view was detached.
            countDownTimer = new CountDownTextTimer(countDownEndTime.getTime() - System.currentTimeMillis(), 1000,
                    (TextView) findViewById(R.id.txt_pay_root_product_end_time));
            countDownTimer.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDetachedFromWindow();
    }
}
