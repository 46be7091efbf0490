/*
 * Callback receiving a bitmap together with a typed token and an untyped data object.
 */
package com.cysario.fly.app.image;

import android.graphics.Bitmap;

public interface BitmapCallback<T> {
    void onBitmapLoaded(T decodeToken, Object decodeData, Bitmap bitmap);
}
