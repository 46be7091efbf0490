/*
 * Contract for producing a bitmap from a source bitmap at a target width and height.
 */
package com.cysario.fly.app.image;

import android.graphics.Bitmap;

public interface BitmapTransformation {
    Bitmap transform(Bitmap source, int targetWidth, int targetHeight);
}
