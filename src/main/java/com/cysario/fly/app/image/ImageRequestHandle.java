package com.cysario.fly.app.image;

import java.lang.ref.WeakReference;

/**
 * Holds the target weakly, so keeping a handle does not keep the target alive.
 */
public class ImageRequestHandle {
    private final WeakReference<com.bumptech.glide.request.h.h<?>> target;
    public ImageRequestHandle(com.bumptech.glide.request.h.h<?> target) {
        this.target = new WeakReference<com.bumptech.glide.request.h.h<?>>(target);
    }

    public com.bumptech.glide.request.h.h<?> getTarget() {
        return target.get();
    }
}
