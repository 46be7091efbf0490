/*
 * Callback receiving the drawable loaded for a URL, with its decode token.
 */
package com.cysario.fly.app.image;

import android.graphics.drawable.Drawable;

public interface ImageLoadListener {
    void onLoaded(String url, Object decodeToken, Drawable drawable);
}
