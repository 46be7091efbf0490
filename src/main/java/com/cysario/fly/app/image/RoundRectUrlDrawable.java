/*
 * A fixed-size colored rounded rectangle that fills in its main image and its tiled pattern from
 * URLs once Glide delivers them. Each load uses a fresh ImageLoader with this drawable as the tag
 * and no handle, and the matching listener casts the tag back and updates the drawable.
 */
package com.cysario.fly.app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;

/**
 * 從一張URL圖片產生圓角矩形的Drawable，並套用pattern指定圖片到此Drawable
 */
public class RoundRectUrlDrawable extends RoundRectDrawable {

    /**
     * setBitmap comes before setScaleType because only setScaleType recomputes the matrix from the
     * new bitmap size; invalidateSelf then triggers a redraw.
     */
    private BitmapCallback<String> mainListener = new BitmapCallback<String>() {

        @Override
        public void onBitmapLoaded(String url, Object tag, Bitmap bitmap) {
            if (tag != null) {
                RoundRectDrawable dr = (RoundRectDrawable)tag;
                dr.setBitmap(bitmap);
                dr.setScaleType(ImageView.ScaleType.FIT_CENTER);
                dr.invalidateSelf();
            }
        }
    };

    /**
     * Installs the tiled pattern. setPatternBitmap does not invalidate, hence the explicit call
     * here.
     */
    private BitmapCallback<String> patternListener = new BitmapCallback<String>() {

        @Override
        public void onBitmapLoaded(String url, Object tag, Bitmap bitmap) {

            if (tag != null) {
                RoundRectDrawable dr = (RoundRectDrawable)tag;
                dr.setPatternBitmap(bitmap);
                dr.invalidateSelf();
            }
        }
    };

    /**
     * @param bgColor  RGB HTML Color，e.g. #aabbcc
     * @param width    Drawable的寬
     * @param height   Drawable的高
     * @param radius   圓角距離
     */
    public RoundRectUrlDrawable(String bgColor, int width, int height, float radius) {
        super(bgColor, width, height, radius);
        LogUtils.logDebug("[%s]backgroundColor=[%s]", RoundRectDrawable.class.getSimpleName(), bgColor);
    }

    /**
     * Null or empty URLs are ignored. A new ImageLoader per call keeps its stored fields from
     * being shared with the pattern load.
     */
    public void loadImage(Context context, String url) {
        // 主要畫面的圖
        if (! FlyTextUtils.isNullOrEmpty(url))
            new ImageLoader().loadUrlWithTag(context, url, this, mainListener, false);
    }

    public void loadPatternImage(Context context, String url) {
        LogUtils.logDebug("[%s]setPatternImageUrl, url=[%s]", RoundRectDrawable.class.getSimpleName(), url);
        if (! FlyTextUtils.isNullOrEmpty(url))
            new ImageLoader().loadUrlWithTag(context, url, this, patternListener, false);
    }
}
