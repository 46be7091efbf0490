package com.cysario.fly.myrfcard;

import android.graphics.Bitmap;

/**
 * Hears of a card image once it is composed, so the caller can cache it under its key. It is the
 * background view's BackgroundListener under the name its callers use.
 */
public interface BitmapCacheListener extends RFCardsCardBackgroundView.BackgroundListener {
    void onBitmapCreated(String key, Bitmap bitmap);

    @Override
    default void onBackgroundCreated(String tag, Bitmap bitmap) {
        onBitmapCreated(tag, bitmap);
    }
}
