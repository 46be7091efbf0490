/*
 * Wraps Glide behind a set of load methods that either put an image straight into an ImageView or
 * hand the decoded Bitmap to a BitmapCallback together with the URL or URI and a caller-supplied
 * tag. Each load method first stores its arguments in instance fields, then builds anonymous Glide
 * targets and transformations that read those fields when Glide calls back, so one instance should
 * carry one request at a time. ImageLoadErrorListener and ImageLoadListener hooks receive the
 * failure and load-start events, and BitmapTransformation objects are adapted into Glide
 * transformations. Exceptions raised while building or starting a request are logged and turn into
 * a null return. Otherwise an ImageRequestHandle comes back only when wantsHandle is true, and the
 * static cancel can later clear that request.
 */
package com.cysario.fly.app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.cysario.fly.app.utility.LogUtils;

import java.io.File;
import java.security.MessageDigest;

/**
 * <b>ImageLoader</b>
 * <p/>
 * <b>功能:</b> 透過 glide 動態的載入圖片。
 * <p/>
 * <b>說明:</b> 此類別負責將圖片透過 glide 進行載入。
 */
public class ImageLoader {

    /**
     * Callback for the decoded bitmap. The targets read this field at delivery time, not the value
     * set when their request began, so a later load on the same instance redirects an earlier
     * request's result.
     */
    private BitmapCallback bitmapListener;
    /**
     * Caller's tag, passed back unchanged with every callback. Like the other fields, each load
     * call overwrites it.
     */
    private Object tag;

    /**
     * URL of the latest URL load. It is both the Glide model and the value reported to callbacks.
     */
    private String imageUrl;

    /**
     * Written only by loadFile, which loads from this field.
     */
    private File imageFile;
    /**
     * URI that loadUri's target reports back with the bitmap.
     */
    private Uri imageUri;
    /**
     * Caller's transformation, read by the Glide adapters when Glide transforms a bitmap rather
     * than when the request is built.
     */
    private BitmapTransformation transformer;
    /**
     * Receives onFailed when a listener-based load fails. It is set from the errorListener
     * parameter.
     */
    private ImageLoadErrorListener drawableListener;
    /**
     * Receives onLoaded, with Glide's placeholder drawable, when a listener-based load starts. It
     * is set from the loadListener parameter.
     */
    private ImageLoadListener errorListener;
    /**
     * Placeholder resource of the latest view load, where 0 means none. loadUrlTransformedView's
     * target puts it back as the background when it receives a null bitmap.
     */
    private int placeholderResId = 0;

    /**
     * Copy of the last wantsHandle argument, checked when deciding whether to return a handle.
     */
    private boolean wantsHandle;

    /**
     * Cancels any Glide request bound to imageView and clears the image Glide set there. Any
     * exception is only logged.
     */
    public static void loadInto(Context context, ImageView imageView) {
        try {
            com.bumptech.glide.Glide.with(context).clear(imageView);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Clears the request behind a handle returned by a load call; a null handle is ignored. The
     * handle holds its target weakly, so getTarget may yield null once nothing else references the
     * target.
     */
    public static void cancel(Context context, ImageRequestHandle requestHandle) {
        if (requestHandle == null) {
            return;
        }

        try {
            com.bumptech.glide.Glide.with(context).clear(requestHandle.getTarget());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Loads url straight into imageView through Glide's own view target. A nonzero resId is shown
     * as the view's background in the meantime.
     */
    public ImageRequestHandle loadUrl(Context context, String url, final ImageView imageView, int resId, boolean wantsHandle) {
        imageUrl = url;
        this.wantsHandle = wantsHandle;
        try {

            placeholderResId = resId;

            // The bitmap is cleared so the background placeholder shows until Glide sets the image
            // drawable over it. This method never removes that background afterwards.
            if (resId != 0) {
                imageView.setImageBitmap(null);
                imageView.setBackgroundResource(resId);
            }

            com.bumptech.glide.request.target.ViewTarget target = com.bumptech.glide.Glide.with(context)
                    .load(imageUrl)
                    .into(imageView);

            // Null when no handle was asked for, the same value a failed call returns.
            return this.wantsHandle
                    ? new ImageRequestHandle(target)
                    : null;

        } catch (Exception e) {
            // Any exception while building or starting the request is logged, and the method then
            // returns null.
            LogUtils.logException(e);
        }

        return null;
    }

    /**
     * The bitmap goes to bitmapCallback together with uri and tag, not into a view.
     */
    public ImageRequestHandle loadUri(Context context, Uri uri, Object tag, BitmapCallback<Uri> bitmapCallback, boolean wantsHandle) {
        // Fields are set before the request starts because the target reads them when Glide
        // delivers, which for a memory-cache hit can happen before into() returns.
        this.tag = tag;
        imageUri = uri;
        bitmapListener = bitmapCallback;

        this.wantsHandle = wantsHandle;

        try {

            com.bumptech.glide.RequestBuilder<Bitmap> request = com.bumptech.glide.Glide.with(context)
                    .asBitmap();

            request.load(uri);

            // The target is built without a size, so Glide decodes at the original size. Failure
            // and start events are not forwarded in this variant.
            com.bumptech.glide.request.target.SimpleTarget<Bitmap> intoView = new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    // With no callback, the decoded bitmap is simply dropped.
                    if (bitmapListener == null) {
                        return;
                    }

                    bitmapListener.onBitmapLoaded(imageUri, ImageLoader.this.tag, bitmap);
                }
            };

            request.into(intoView);

            return this.wantsHandle
                    ? new ImageRequestHandle(intoView)
                    : null;

        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return null;
    }

    /**
     * Bitmap load with all three hooks: loadListener at start, listener on success and
     * errorListener on failure. placeholderResId only reaches onLoadStarted as Glide's placeholder
     * drawable, because this target draws nothing.
     */
    public ImageRequestHandle loadUrlWithListeners(Context context, String url, int placeholderResId, Object tag,
                                         BitmapCallback<String> listener, ImageLoadErrorListener errorListener,
                                         ImageLoadListener loadListener, boolean wantsHandle) {

        imageUrl = url;
        this.tag = tag;
        bitmapListener = listener;
        this.drawableListener = errorListener;
        this.errorListener = loadListener;

        this.wantsHandle = wantsHandle;

        try {
            // A resId of 0 leaves the options without a placeholder, so onLoadStarted then
            // receives null.
            com.bumptech.glide.request.RequestOptions options =
                    new com.bumptech.glide.request.RequestOptions()
                            .placeholder(placeholderResId);

            this.placeholderResId = placeholderResId;

            com.bumptech.glide.RequestBuilder<Bitmap> request = com.bumptech.glide.Glide.with(context)
                    .asBitmap();

            request.load(imageUrl);
            request.apply(options);

            com.bumptech.glide.request.target.SimpleTarget<Bitmap> intoView =
                    new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        // Reports the URL, the tag, a third argument that is always null here, and
                        // whatever error drawable Glide supplies.
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            if (drawableListener != null) {
                                drawableListener.onFailed(imageUrl, ImageLoader.this.tag, null, errorDrawable);
                            }
                            super.onLoadFailed(errorDrawable);
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            // With no start listener the event is ignored. Nothing here displays
                            // the placeholder; it only travels to the listener.
                            if (ImageLoader.this.errorListener == null) {
                                return;
                            }

                            ImageLoader.this.errorListener.onLoaded(imageUrl, ImageLoader.this.tag, placeholder);
                        }

                        @Override
                        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            if (bitmapListener == null) {
                                return;
                            }

                            bitmapListener.onBitmapLoaded(imageUrl, ImageLoader.this.tag, bitmap);
                        }
                    };

            request.into(intoView);

            return this.wantsHandle
                    ? new ImageRequestHandle(intoView)
                    : null;

        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return null;
    }

    /**
     * Same as loadUrlWithListeners, without a start listener.
     */
    public ImageRequestHandle loadUrlWithDrawableListener(Context context, String url, int placeHolderResId, Object tag,
                                                          BitmapCallback<String> bitmapCallback,
                                                          ImageLoadErrorListener drawableListener,
                                                          boolean wantsHandle) {
        return loadUrlWithListeners(context, url, placeHolderResId, tag, bitmapCallback, drawableListener, null, wantsHandle);
    }

    /**
     * Same as loadUrlWithListeners, with only the success callback.
     */
    public ImageRequestHandle loadUrlWithListener(Context context, String url, int placeHolderResId, Object tag,
                                                  BitmapCallback<String> bitmapCallback, boolean wantsHandle) {
        return loadUrlWithListeners(context, url, placeHolderResId, tag, bitmapCallback, null, null, wantsHandle);
    }

    /**
     * Like loadUrlWithListeners, but the placeholder is given as a Drawable instead of a resource
     * id, and it may be null.
     */
    public ImageRequestHandle loadUrlWithPlaceholder(Context context, String url, Drawable placeholder, Object tag,
                                           BitmapCallback<String> listener, ImageLoadErrorListener errorListener,
                                           ImageLoadListener loadListener, boolean wantsHandle) {

        imageUrl = url;
        this.tag = tag;
        bitmapListener = listener;
        this.drawableListener = errorListener;
        this.errorListener = loadListener;

        this.wantsHandle = wantsHandle;

        try {

            // Same three-way target as in loadUrlWithListeners, reading the shared fields at
            // callback time.
            com.bumptech.glide.request.target.SimpleTarget<Bitmap> intoView = new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    if (drawableListener != null) {
                        drawableListener.onFailed(imageUrl, ImageLoader.this.tag, null, errorDrawable);
                    }
                    super.onLoadFailed(errorDrawable);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    if (ImageLoader.this.errorListener == null) {
                        return;
                    }

                    ImageLoader.this.errorListener.onLoaded(imageUrl, ImageLoader.this.tag, placeholder);
                }

                @Override
                public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    if (bitmapListener == null) {
                        return;
                    }

                    bitmapListener.onBitmapLoaded(imageUrl, ImageLoader.this.tag, bitmap);
                }
            };

            com.bumptech.glide.RequestBuilder request;
            // Options are applied only for a non-null placeholder; otherwise the request carries
            // no options of its own.
            if (placeholder == null) {
                request = com.bumptech.glide.Glide.with(context)
                        .asBitmap();
                request.load(imageUrl);
            } else {
                request = com.bumptech.glide.Glide.with(context)
                        .asBitmap();

                request.load(imageUrl);
                request.apply(new com.bumptech.glide.request.RequestOptions().placeholder(placeholder));
            }

            request.into(intoView);

            return this.wantsHandle
                    ? new ImageRequestHandle(intoView)
                    : null;

        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return null;
    }

    /**
     * loadUrlWithPlaceholder with only the success callback.
     */
    public ImageRequestHandle loadUrlWithPlaceholderSimple(Context context, String url, Drawable placeholder, Object tag, BitmapCallback<String> bitmapCallback, boolean wantsHandle) {
        return loadUrlWithPlaceholder(context, url, placeholder, tag, bitmapCallback, null, null, wantsHandle);
    }

    /**
     * Shows the placeholder on imageView at once, then loads the bitmap to listener through
     * loadUrlWithTag. The view is not a Glide target, so it keeps the placeholder unless the
     * listener replaces it, and loadInto on that view does not stop this load.
     */
    public ImageRequestHandle loadUrlIntoView(Context context, String url, Object tag, ImageView imageView, Drawable placeholder, BitmapCallback<String> listener, boolean wantsHandle) {

        // If either argument is null, nothing is set on the view.
        if (placeholder != null && imageView != null) {
            imageView.setImageDrawable(placeholder);
        }

        return loadUrlWithTag(context, url, tag, listener, wantsHandle);
    }

    /**
     * Minimal bitmap-to-callback load, with no placeholder and no error or start events.
     */
    public ImageRequestHandle loadUrlWithTag(Context context, String url, Object tag, BitmapCallback<String> listener, boolean wantsHandle) {
        this.tag = tag;
        imageUrl = url;
        bitmapListener = listener;
        this.wantsHandle = wantsHandle;

        try {
            com.bumptech.glide.RequestBuilder<Bitmap> request = com.bumptech.glide.Glide.with(context)
                    .asBitmap();

            request.load(imageUrl);

            com.bumptech.glide.request.target.SimpleTarget<Bitmap> intoView =
                    new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            if (bitmapListener == null) {
                                return;
                            }

                            bitmapListener.onBitmapLoaded(imageUrl, ImageLoader.this.tag, bitmap);
                        }
                    };

            request.into(intoView);

            return this.wantsHandle
                    ? new ImageRequestHandle(intoView)
                    : null;

        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return null;
    }

    /**
     * Loads url as a Bitmap, passes it through transformation by way of a Glide
     * BitmapTransformation adapter, and hands the result to bitmapCallback.
     */
    public ImageRequestHandle loadUrlTransformed(Context context, String url, Object tag, BitmapTransformation transformation,
                                       boolean flushCache, BitmapCallback<String> bitmapCallback, boolean wantsHandle) {

        imageUrl = url;
        this.tag = tag;
        this.transformer = transformation;
        bitmapListener = bitmapCallback;
        this.wantsHandle = wantsHandle;

        try {
            // The adapter calls the caller's transformer with Glide's target size. It reads
            // transformer from the field on Glide's background thread, so it uses the latest
            // transformer set on this instance.
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation() {
                        @Override
                        protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                            // A null transformer yields a null result rather than the input
                            // bitmap.
                            if (transformer == null) {
                                return null;
                            }

                            return transformer.transform(toTransform, outWidth, outHeight);
                        }

                        @Override
                        public void updateDiskCacheKey(MessageDigest messageDigest) {
                            // Each transformation object keys its own results (its class and identity hash, as
                            // Object.toString gives them), so a cached result is never handed to another one.
                            messageDigest.update(String.valueOf(transformer).getBytes(CHARSET));
                        }

                    });

            com.bumptech.glide.RequestBuilder<Bitmap> request = com.bumptech.glide.Glide.with(context)
                    .asBitmap();

            request.load(imageUrl);
            request.apply(options);

            com.bumptech.glide.request.target.SimpleTarget<Bitmap> intoView =
                    new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            if (bitmapListener == null) {
                                return;
                            }

                            bitmapListener.onBitmapLoaded(imageUrl, ImageLoader.this.tag, bitmap);
                        }
                    };

            request.into(intoView);

            return this.wantsHandle
                    ? new ImageRequestHandle(intoView)
                    : null;

        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return null;
    }

    /**
     * Loads a local file into imageView, using placeholderResId as Glide's placeholder. When
     * transformation is non-null, the same adapter as the URL methods is added.
     */
    public ImageRequestHandle loadFile(Context context, File imageFile, ImageView imageView, int placeholderResId, BitmapTransformation transformation,
                             boolean flushCache, boolean wantsHandle) {
        try {
            this.imageFile = imageFile;
            this.transformer = transformation;
            this.wantsHandle = wantsHandle;

            com.bumptech.glide.RequestBuilder request;

            // Both branches load the same file. Only the options differ: the second adds the
            // adapter before the placeholder.
            if (transformation == null) {
                request = com.bumptech.glide.Glide.with(context)
                        .load(this.imageFile);

                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                        .placeholder(placeholderResId);

                request.apply(options);
            } else {
                request = com.bumptech.glide.Glide.with(context)
                        .load(this.imageFile);

                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                        .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation() {

                            @Override
                            protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool,
                                    Bitmap toTransform, int outWidth,
                                    int outHeight) {
                                if (transformer == null) {
                                    return null;
                                }

                                return transformer.transform(toTransform, outWidth,
                                        outHeight);
                            }

                            @Override
                            public void updateDiskCacheKey(MessageDigest messageDigest) {
                                messageDigest.update(String.valueOf(transformer).getBytes(CHARSET));
                            }
                        })
                        .placeholder(placeholderResId);

                request.apply(options);
            }

            // Glide's own view target shows the placeholder and then the image in imageView.
            com.bumptech.glide.request.target.ViewTarget target = request.into(imageView);

            return this.wantsHandle
                    ? new ImageRequestHandle(target)
                    : null;

        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return null;
    }

    /**
     * Transformed URL load into a view through a custom target that manages the view's background.
     * With no transformation it becomes a plain loadUrlSimple.
     */
    public ImageRequestHandle loadUrlTransformedView(Context context, String url, ImageView imageView,
                                           int placeholderResId,
                                           BitmapTransformation transformation, boolean flushCache,
                                           boolean wantsHandle) {

        if (transformation == null) {
            return loadUrlSimple(context, url, imageView, placeholderResId, wantsHandle);
        }

        imageUrl = url;
        this.transformer = transformation;
        this.wantsHandle = wantsHandle;

        try {
            this.placeholderResId = placeholderResId;

            // As in loadUrl, the placeholder shows as the background right away.
            if (placeholderResId != 0) {
                imageView.setImageBitmap(null);
                imageView.setBackgroundResource(placeholderResId);
            }

            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                    .placeholder(placeholderResId)
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation() {

                        @Override
                        protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                            if (transformer == null) {
                                return null;
                            }

                            return transformer.transform(toTransform, outWidth, outHeight);
                        }

                        @Override
                        public void updateDiskCacheKey(MessageDigest messageDigest) {
                            messageDigest.update(String.valueOf(transformer).getBytes(CHARSET));
                        }
                    });

            com.bumptech.glide.RequestBuilder<Bitmap> request = com.bumptech.glide.Glide.with(context)
                    .asBitmap();

            request.load(imageUrl);
            request.apply(options);

            // The target sets the bitmap itself and swaps the background: it removes the
            // background once a bitmap arrives and restores the placeholder for a null one, so the
            // placeholder never shows behind a loaded image.
            com.bumptech.glide.request.target.ImageViewTarget<Bitmap> intoView =
                    new com.bumptech.glide.request.target.ImageViewTarget<Bitmap>(imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            getView().setImageBitmap(resource);

                            if (resource != null) {
                                getView().setBackgroundResource(0);
                            } else {
                                // Reads the field, so a later load on this instance with another
                                // placeholder changes what is restored here.
                                getView().setBackgroundResource(ImageLoader.this.placeholderResId);
                            }
                        }
                    };

            request.into(intoView);

            return this.wantsHandle
                    ? new ImageRequestHandle(intoView)
                    : null;

        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return null;
    }

    /**
     * Plain URL-to-view load, also used by loadUrlTransformedView when the transformation is null.
     */
    public ImageRequestHandle loadUrlSimple(Context context, String url, final ImageView imageView, int placeholderResId, boolean wantsHandle) {
        try {
            this.placeholderResId = placeholderResId;
            imageUrl = url;

            if (placeholderResId != 0) {
                imageView.setImageBitmap(null);
                imageView.setBackgroundResource(placeholderResId);
            }

            // An IllegalArgumentException from this chain is swallowed without logging; other
            // exceptions are logged.
            com.bumptech.glide.request.target.ViewTarget target = com.bumptech.glide.Glide.with(context)
                    .load(imageUrl)
                    .into(imageView);

            return wantsHandle
                    ? new ImageRequestHandle(target)
                    : null;
        } catch (IllegalArgumentException ignored) {
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return null;
    }

    /**
     * Drawable-typed transformed load into a view with placeholderDrawable. With no transformation
     * it becomes loadUrlDrawable, which adds a centerCrop that this path does not apply.
     */
    public ImageRequestHandle loadUrlDrawableTransformed(Context context, String imageUrl, ImageView imageView,
                                               Drawable placeholderDrawable, BitmapTransformation transformation,
                                               boolean flushCache, boolean wantsHandle) {

        if (transformation == null) {
            return loadUrlDrawable(context, imageUrl, imageView, placeholderDrawable, wantsHandle);
        }

        this.imageUrl = imageUrl;
        this.wantsHandle = wantsHandle;
        this.transformer = transformation;

        // The adapter is a Bitmap transformation while the request loads a Drawable; Glide's
        // RequestOptions.transform applies bitmap transformations to bitmap-backed drawables as
        // well.
        com.bumptech.glide.request.RequestOptions options =
                new com.bumptech.glide.request.RequestOptions()
                        .placeholder(placeholderDrawable)
                        .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation() {

                            @Override
                            protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                                if (transformer == null) {
                                    return null;
                                }

                                return transformer.transform(toTransform, outWidth, outHeight);
                            }

                            @Override
                            public void updateDiskCacheKey(MessageDigest messageDigest) {
                                messageDigest.update(String.valueOf(transformer).getBytes(CHARSET));
                            }
                        });

        try {
            com.bumptech.glide.RequestBuilder<Drawable> request = com.bumptech.glide.Glide.with(context)
                    .load(this.imageUrl);

            request.apply(options);

            com.bumptech.glide.request.target.ViewTarget target = request.into(imageView);

            return this.wantsHandle
                    ? new ImageRequestHandle(target)
                    : null;

        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return null;
    }

    /**
     * Loads url into imageView with center-crop scaling, showing placeholderDrawable until the
     * image is ready.
     */
    public ImageRequestHandle loadUrlDrawable(Context context, String imageUrl, final ImageView imageView,
                                    Drawable placeholderDrawable, boolean wantsHandle) {
        try {
            this.imageUrl = imageUrl;

            com.bumptech.glide.request.RequestOptions options =
                    new com.bumptech.glide.request.RequestOptions()
                            .centerCrop()
                            .placeholder(placeholderDrawable);

            com.bumptech.glide.RequestBuilder<Drawable> request = com.bumptech.glide.Glide.with(context)
                    .load(this.imageUrl);

            request.apply(options);

            com.bumptech.glide.request.target.ViewTarget target = request.into(imageView);

            return wantsHandle
                    ? new ImageRequestHandle(target)
                    : null;
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return null;
    }
}
