/*
 * Ad presenter contract: read ad data from a Bundle, react to a loaded bitmap, and handle skip,
 * dismiss or load failure.
 */
package com.cysario.fly.welcome;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.cysario.fly.callback.Runnable2;

public interface AdPresenter extends Runnable2 {

    void loadFromBundle(Bundle bundle);

    void onBitmapReady(Bitmap bitmap, int viewWidth, int viewHeight);

    void onAdSkipped();

    void onAdDismissed();

    void onAdLoadFailed();
}
