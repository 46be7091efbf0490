/*
 * Shows a bitmap fading in over FADE_IN_TIME milliseconds on top of whatever the ImageView
 * displayed before. fadeInto installs it in the view. draw measures progress on the uptime clock
 * from construction: it paints the previous drawable, then this bitmap at a proportional alpha.
 * Once the time has passed, it drops the previous drawable and draws normally. While the previous
 * drawable is held, alpha, color filter and bounds are forwarded to it.
 */
package com.cysario.fly.app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.widget.ImageView;

public final class FadeInDrawable extends BitmapDrawable {
    public static final int FADE_IN_TIME = 500;

    Drawable previousDrawable;
    int alpha = 0xFF;
    boolean animating;
    long startTime;

    FadeInDrawable (Context context, Bitmap bitmap, Drawable prev) {
        super(context.getResources(), bitmap);

        final float density = context.getResources().getDisplayMetrics().density;

        previousDrawable = prev;
        animating = true;
        startTime = SystemClock.uptimeMillis();
    }

    public static void fadeInto(ImageView imageView, Context context, Bitmap bitmap) {
        // A null or recycled bitmap leaves the view untouched.
        if (bitmap == null || bitmap.isRecycled()) return;

        final Drawable previousDrawable = imageView.getDrawable();

        // A running AnimationDrawable is stopped before it becomes the layer under the fade.
        if (previousDrawable instanceof AnimationDrawable)
            ((AnimationDrawable) previousDrawable).stop();
        imageView.setImageDrawable(new FadeInDrawable(context, bitmap, previousDrawable));
    }

    @Override public void draw(Canvas canvas) {
        if (animating) {
            // Example: 250 ms after construction with alpha 255, progress is 0.5 and the bitmap is
            // drawn at alpha 127 over the old image.
            float progress = (SystemClock.uptimeMillis() - startTime) / (float) FADE_IN_TIME;
            if (progress >= 1) {
                // Releasing the previous drawable ends both its drawing and the forwarding of
                // alpha, filter and bounds to it.
                animating = false;
                previousDrawable = null;
            } else {
                final Drawable previous = previousDrawable;
                if (previous != null) previous.draw(canvas);
                super.setAlpha((int) (alpha * progress));
                super.draw(canvas);

                // Restores the stored alpha, so the scaled value is used only for this frame's
                // draw.
                super.setAlpha(alpha);
                // Request the next frame explicitly on old platforms
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
                    invalidateSelf();
                return;
            }
        }
        super.draw(canvas);
    }

    @Override protected void onBoundsChange(Rect bounds) {
        // The old drawable is kept in the same bounds so that it lines up under the fading bitmap.
        if (previousDrawable != null) previousDrawable.setBounds(bounds);
        super.onBoundsChange(bounds);
    }

    @Override public void setAlpha(int alpha) {
        this.alpha = alpha;
        if (previousDrawable != null) previousDrawable.setAlpha(alpha);
        super.setAlpha(alpha);
    }

    @Override public void setColorFilter(ColorFilter cf) {
        if (previousDrawable != null) previousDrawable.setColorFilter(cf);
        super.setColorFilter(cf);
    }
}
