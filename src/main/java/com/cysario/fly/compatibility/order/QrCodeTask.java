/*
 * Builds the QR bitmap on the computation scheduler so that encoding does not block the main
 * thread, then sets it on the image view back on the main thread.
 */
package com.cysario.fly.compatibility.order;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.cysario.fly.app.utility.BarcodeUtil;
import com.cysario.fly.app.utility.LogUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Draws a coupon page's QR code (size 300, as the first page's) off the main thread and shows it
 * in the page's image view.
 */
class QrCodeTask {

    private final Activity activity;
    private final ImageView imageView;
    private final String content;

    QrCodeTask(Activity activity, ImageView imageView, String content) {
        this.activity = activity;
        this.imageView = imageView;
        this.content = content;
    }

    void execute() {
        Single.fromCallable(() -> {
                    Bitmap bitmap = BarcodeUtil.createQrCode(content, 300);
                    // A null bitmap is turned into an error with the content in its message,
                    // because a Single cannot emit null, and it then reaches onError.
                    if (bitmap == null) throw new IllegalArgumentException("no QR code for " + content);
                    return bitmap;
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Bitmap>() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        // The view is made visible only once it holds the bitmap; on a finishing
                        // screen nothing changes.
                        if (!activity.isFinishing()) {
                            imageView.setImageBitmap(bitmap);
                            imageView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed QR code is only logged, and the image view keeps its earlier
                        // visibility.
                        LogUtils.logException(e);
                    }
                });
    }
}
