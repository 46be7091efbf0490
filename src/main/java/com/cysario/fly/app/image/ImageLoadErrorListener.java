/*
 * Callback reporting a failed URL load with its exception and a fallback drawable.
 */
package com.cysario.fly.app.image;

import android.graphics.drawable.Drawable;

public interface ImageLoadErrorListener {
    void onFailed(String url, Object decodeToken, Exception e, Drawable defaultDrawable);
}
