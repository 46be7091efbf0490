/*
 * Drives an AdView from ad data. loadFromBundle chooses between an image URL, a list URL or
 * closing, and onAdLoadFailed later falls back to the stored list URL. When the image bitmap
 * arrives, onBitmapReady compares its aspect ratio with the view's and posts a fitted size when
 * they differ. It also posts the top-centre pixel color as the background. Both posts go through
 * Handlers bound to the thread that built the presenter, so the view is updated on that thread.
 * onComplete drops the view, so callbacks that need it belong before that call.
 */
package com.cysario.fly.welcome;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.teldebex.e7plife.R;

/**
Decides which kind of ad to load and what to show when loading fails
 */
public class AdPresenterImpl implements AdPresenter {
    private AdView view;
    private Handler colorHandler;
    private Handler offsetHandler;
    private String imageUrl;
    private String plistUrl;

    public AdPresenterImpl(AdView view) {
        this.view = view;

        // msg.what carries the color int posted by onBitmapReady; an exception from the view is
        // logged and the message still counts as handled.
        colorHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    AdPresenterImpl.this.view.setAdBackgroundColor(msg.what);
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
                return true;
            }
        });

        // arg1 and arg2 carry the fitted width and height from onBitmapReady, truncated to int,
        // and are handed to setImageOffset as they are.
        offsetHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    int offsetX = msg.arg1;
                    int offsetY = msg.arg2;
                    AdPresenterImpl.this.view.setImageOffset(offsetX, offsetY);
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
                return true;
            }
        });
    }

    //長寬比換算成千分比整數
    private int toPermille(int w, int h) {
        // Truncates width/height times 1000, e.g. 1920x1080 gives 1.777… and so 1777; a zero
        // height makes the float division infinite or NaN instead of throwing.
        float scale = (float) w / h;
        return (int) (scale * 1000.0F);
    }

    //判斷兩組長寬比例是否相同
    private boolean isSameAspect(int w1, int h1, int w2, int h2) {
        int p1 = toPermille(w1, h1);
        int p2 = toPermille(w2, h2);
        // Ratios equal to three decimals count as the same: 1080x1920 and 540x960 both give 562,
        // while 720x1080 gives 666.
        return p1 == p2;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap, int width, int height) {
        try {
            // Only a differing shape posts a size, with the view's width and height used as the
            // bounds for computeFitSize.
            if (!isSameAspect(width, height, bitmap.getWidth(), bitmap.getHeight())) {
                float[] size = computeFitSize(width, height, bitmap.getWidth(), bitmap.getHeight());
                if (offsetHandler != null) {
                    Message msg = Message.obtain(offsetHandler, 0, (int) size[0], (int) size[1]);
                    msg.sendToTarget();
                }
            }

            //取圖片最上方中間的顏色作為廣告背景色
            int x = bitmap.getWidth() / 2;
            int y = 0;
            // For example, a 640-pixel-wide bitmap is sampled at (320, 0).
            int pixelColor = bitmap.getPixel(x, y);
            if (colorHandler != null) {
                colorHandler.sendEmptyMessage(pixelColor);
            }

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onAdDismissed() {
        view.close();
    }

    @Override
    public void onAdLoadFailed() {
        try {
            // The list URL kept by loadFromBundle is the fallback; without one the ad just closes.
            if (FlyTextUtils.isNullOrEmpty(plistUrl)) {
                view.close();
                return;
            }
            view.showPlist(plistUrl);

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void loadFromBundle(Bundle bundle) {
        try {
            if (bundle == null) {
                view.close();
                return;
            }

            // Missing keys read as empty strings, which the checks below treat like null; the
            // image takes priority over the list.
            imageUrl = bundle.getString("fly.ad.imgurl", "");
            plistUrl = bundle.getString("fly.ad.plist", "");

            //沒有圖片，看有沒有一覽表
            if (FlyTextUtils.isNullOrEmpty(imageUrl)) {
                if (FlyTextUtils.isNullOrEmpty(plistUrl)) {
                    view.close();
                    return;
                }

                view.showPlist(plistUrl);
                return;
            }

            //有圖片，讓圖片下載下來
            view.showImage();
            // Transparent until onBitmapReady posts the sampled color.
            view.setAdBackgroundColor(view.getAdResources().getColor(R.color.transparent));
            view.loadImage(imageUrl);

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onComplete() {
        // After this the presenter holds no view; handler messages still queued land in their
        // catch blocks and are logged.
        view = null;
    }

    @Override
    public void onAdSkipped() {
        view.close();
    }

    /**
     * Shrinks w x h to fit inside maxW x maxH keeping the ratio, never enlarging: 2160x1080 inside
     * 1080x1920 becomes width 1080 and height 1080/2160*1080 = 540, and the height step is skipped
     * since 540 ≤ 1920.
     */
    public float[] computeFitSize(int maxW, int maxH, int w, int h) {
        float width = w;
        float height = h;

        if (width > maxW) {
            height = height / width * maxW;
            width = maxW;
        }

        if (height > maxH) {
            width = width / height * maxH;
            height = maxH;
        }

        return new float[]{width, height};
    }
}
