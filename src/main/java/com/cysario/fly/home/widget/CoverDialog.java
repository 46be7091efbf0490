/*
 * Shows a full-screen cover image for an event, with an exit button that dismisses the dialog.
 * show loads the image and either starts a per-second countdown on the exit button or shows a
 * static skip label. CountdownHandler re-posts itself every second, updating the button until it
 * reaches zero and then dismisses the dialog. Any dismissal stores a time one day ahead in
 * AppPrefs. Tapping the image passes the stored event to the listener, and detaching from the
 * window cancels pending ticks.
 */
package com.cysario.fly.home.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.AppPrefs;
import com.cysario.fly.app.utility.ColorUtils;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.home.model.EventNewsDTO;
import com.teldebex.e7plife.R;

import java.lang.ref.WeakReference;

public class CoverDialog extends Dialog {
    private Context context;
    private OnCoverClickListener listener;
    private final CountdownHandler countdownHandler;
    private AppPrefs prefs;
    private ImageView coverImage;
    private TextView exitButton;
    private EventNewsDTO event;

    public interface OnCoverClickListener {
        void onCoverClick(EventNewsDTO event);
    }

    public CoverDialog(Context context, OnCoverClickListener listener) {
        super(context, R.style.MyFullScreenDialog);
        this.prefs = new AppPrefs(context);
        // The content view must be set before bindViews runs, because findViewById only finds
        // views from the inflated layout.
        this.setContentView(R.layout.home_cover_dialog_layout);
        this.context = context;
        this.countdownHandler = new CountdownHandler(this);
        this.listener = listener;
        bindViews();
    }

    private void bindViews() {
        coverImage = findViewById(R.id.ivCoverImage);
        coverImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    // Passes whatever event the last show call stored, which is null if show has
                    // not run or was given null.
                    listener.onCoverClick(event);
                }
            }
        });

        exitButton = findViewById(R.id.tvExit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void showSkipText() {
        try {
            String msg = "跳過";
            exitButton.setText(msg);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void showCountdown(int seconds) {
        try {
            // With 5 seconds left, the text is "5 s", a line break, then the skip label, and only
            // the "5" is highlighted in the cover-second color.
            String msg = String.format("%s s\n跳過", String.valueOf(seconds));
            String target = String.valueOf(seconds);
            exitButton.setText(FlyTextUtils.highlightText(msg, target, ColorUtils.getColor3(R.color.home_cover_sec_text_color)));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Only fills in the content and starts the timer; it does not call Dialog.show(), so the
     * caller displays the dialog separately.
     */
    public void show(EventNewsDTO event) {
        this.event = event;
        if(this.event == null) {
            // A null event stops here: no image loads, no countdown starts, and the exit text
            // keeps whatever it showed before.
            return;
        } else {
            int seconds = this.event.getAutoCoseSeconds();
            ImageLoader loader = new ImageLoader();
            loader.loadUrlSimple(context, this.event.getImageUrl(), coverImage, R.color.transparent, false);

            // With 3 seconds, the first message shows 3, later ticks show 2 and 1 one second
            // apart, and the fourth message finds zero and dismisses, about 3 seconds after the
            // start. Zero or negative values skip the timer entirely.
            if (seconds > 0) {
                this.countdownHandler.setSeconds(seconds);
                this.countdownHandler.sendEmptyMessage(0);
            } else {
                showSkipText();
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Dropping queued what=0 messages stops the handler from updating or dismissing the dialog
        // after its window is gone.
        this.countdownHandler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    @Override
    public void dismiss() {
        if(prefs != null) {
            // Every dismissal, whether from the exit button, the countdown or any other caller,
            // records now plus 86,400,000 ms (24 hours).
            prefs.setHomeEventOneDayTime(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
        }
        super.dismiss();
    }

    /**
     * A static class holding only a weak reference, so queued delayed messages do not keep the
     * dialog strongly reachable.
     */
    private static class CountdownHandler extends Handler {
        private final WeakReference<CoverDialog> dialogRef;
        private int secondsLeft;

        public CountdownHandler(CoverDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        public void setSeconds(int secs) {
            this.secondsLeft = secs;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    CoverDialog dialog = dialogRef.get();
                    if (secondsLeft == 0) {
                        // Reached when the count has run down to zero; it ends the sequence
                        // without posting another message.
                        dialog.dismiss();
                    } else {
                        dialog.showCountdown(secondsLeft);
                        secondsLeft--;
                        // Only one chain of messages should run, since show posts a fresh message
                        // without clearing earlier ones.
                        sendEmptyMessageDelayed(0, 1000);
                    }
                }
            }
        }
    }

}
