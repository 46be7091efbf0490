/*
 * An ImageView whose setImageBitmap fades each new bitmap in through FadeInDrawable.
 * setImageBitmapWithoutAnimation shows a bitmap directly without the fade. The view can also carry
 * an arbitrary object, which it only stores.
 */
package com.cysario.fly.app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FadingImageView extends ImageView {

    /**
     * Set and read by callers through setObject and getObject; the view itself never inspects it.
     */
    private Object boundObject;

    public FadingImageView(Context context) {
        this(context, null);
    }

    public FadingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FadingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Object getObject() {
        return boundObject;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Drawable d = getDrawable();
        // When the view is detached while showing an AnimationDrawable, the animation is stopped
        // and ImageLoader.loadInto is called with this view.
        if (d instanceof AnimationDrawable) {
            ((AnimationDrawable) d).stop();
            ImageLoader.loadInto(getContext(), this);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // A null bitmap is ignored, so the current drawable stays instead of being cleared.
        if (bitmap != null) {
            FadeInDrawable.fadeInto(this, getContext(), bitmap);
        }
    }

    public void setImageBitmapWithoutAnimation(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
    }

    public void setObject(Object object) {
        boundObject = object;
    }
}
