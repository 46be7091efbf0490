/*
 * Holds a Glide target weakly for ImageLoader.cancel; getTarget returns null once the target has
 * been garbage-collected.
 */
package com.cysario.fly.app.image;

import java.lang.ref.WeakReference;

public class ImageRequestHandle {
    private final WeakReference<com.bumptech.glide.request.target.Target<?>> target;
    public ImageRequestHandle(com.bumptech.glide.request.target.Target<?> target) {
        this.target = new WeakReference<com.bumptech.glide.request.target.Target<?>>(target);
    }

    public com.bumptech.glide.request.target.Target<?> getTarget() {
        return target.get();
    }
}
