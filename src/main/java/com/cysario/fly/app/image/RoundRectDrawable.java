/*
 * Draws up to three layers, each clipped to the same rounded rectangle: a solid fill, a repeating
 * pattern, and a bitmap painted through a BitmapShader. updateMatrix turns scaleType, the
 * intrinsic size and the current bounds into shaderMatrix, bitmapRect and scaledCornerRadius. It
 * runs from setCornerRadius, setScaleType and onBoundsChange, while setBitmap and setPadding do
 * not trigger it. Without a scale type no transform is computed and the bitmap is painted straight
 * into the bounds.
 */
package com.cysario.fly.app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cysario.fly.app.utility.LogUtils;

/**
 * <b>RoundRectDrawable</b>
 * <p/>
 * <b>功能:</b> 圓角矩形的Drawable，並套用Bitmap類型為Drawable指定圖片。
 * <p/>
 * <b>說明:</b> 對矩形逐格的圖繪製上以圓角繪製塗刷Pattern。
 */
public class RoundRectDrawable extends Drawable {

    /**
     * Solid fill layer, created on the first setColor call, so no fill is drawn until a color is
     * set.
     */
    Paint fillPaint = null;
    /**
     * Tiled pattern layer, created on the first setPatternBitmap call.
     */
    private Paint patternPaint = null;

    private Bitmap bitmap;

    /**
     * Bitmap size, or the size given to the color constructor. Compared with the bounds to choose
     * the transform.
     */
    private int intrinsicWidth;
    private int intrinsicHeight;

    /**
     * Either null, meaning the bitmap is drawn in bounds coordinates, or this.matrix itself.
     */
    private Matrix shaderMatrix;
    private Matrix matrix = new Matrix();

    private float cornerRadius = 20.0f;
    /**
     * Corner radius in bitmap coordinates, used when drawing through shaderMatrix. updateMatrix
     * sets it to cornerRadius / scale, so the corner looks like cornerRadius on
     * screen.
     */
    private float scaledCornerRadius = 20.0f;
    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;

    /**
     * Null until setScaleType is called. While it is null, updateMatrix does nothing and the
     * intrinsic size comes from the bitmap.
     */
    private ImageView.ScaleType scaleType = null;
    private final RectF sourceRect = new RectF();
    private final RectF destRect = new RectF();
    /**
     * Current bounds, used by draw for the fill, the pattern and an untransformed bitmap.
     */
    private final RectF boundsRect = new RectF();
    /**
     * Area of the bitmap to draw, in bitmap coordinates. It covers the full bitmap except after a
     * CENTER_CROP computation, which narrows it to the visible part.
     */
    private final RectF bitmapRect = new RectF();

    /**
     * Paint carrying the bitmap shader; alpha, color filter, dither and filtering affect only this
     * layer.
     */
    private final Paint paint = new Paint();

    /**
     * Indexed by ScaleType ordinal minus one: FIT_XY gives FILL, FIT_START gives START, FIT_CENTER
     * gives CENTER and FIT_END gives END.
     */
    private static final Matrix.ScaleToFit[] SCALE_TO_FIT_MODES = {
            Matrix.ScaleToFit.FILL,
            Matrix.ScaleToFit.START,
            Matrix.ScaleToFit.CENTER,
            Matrix.ScaleToFit.END};

    private RoundRectDrawable() {
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
    }

    public RoundRectDrawable(Bitmap b) {
        this();
        this.setBitmap(b);
    }

    public RoundRectDrawable(String bgColor, int width, int height, float radius) {
        this();
        setColorFromString(bgColor);
        this.intrinsicWidth = width;
        this.intrinsicHeight = height;
        this.bitmapRect.set(0, 0, width, height);
        this.boundsRect.set(0, 0, this.intrinsicWidth, this.intrinsicHeight);
        this.setCornerRadius(radius);
    }

    private void updateMatrix() {
        boolean fits;
        float scale;

        if (this.scaleType == null)
            return;

        final int fWidth = this.intrinsicWidth;
        final int fHeight = this.intrinsicHeight;
        final int dWidth = (int) this.boundsRect.width();
        final int dHeight = (int) this.boundsRect.height();
        // A dimension counts as fitting when it is negative or equal to the bounds; for example, a
        // 200x100 bitmap in 200x100 bounds needs no matrix.
        fits = (fWidth < 0 || dWidth == fWidth) && (fHeight < 0 || dHeight == fHeight);

        // FIT_XY, or a zero or negative size, leaves no matrix, so draw uses boundsRect directly.
        if (fWidth <= 0 || fHeight <= 0 || ImageView.ScaleType.FIT_XY == this.scaleType) {
            this.shaderMatrix = null;
        } else if (ImageView.ScaleType.MATRIX == this.scaleType) {
            if (!this.matrix.isIdentity()) {
                this.shaderMatrix = this.matrix;
            } else {
                this.shaderMatrix = null;
            }
        } else if (fits) {
            // The bitmap fits exactly, no transform needed.
            this.shaderMatrix = null;
        } else if (ImageView.ScaleType.CENTER == this.scaleType) {
            // Center bitmap in view, no scaling.
            this.shaderMatrix = this.matrix;
            // Example: a 100x100 bitmap in 300x200 bounds is translated by (100, 50).
            this.shaderMatrix.setTranslate(Math.round((dWidth - fWidth) * 0.5f), Math
                    .round((dHeight - fHeight) * 0.5f));
        } else if (ImageView.ScaleType.CENTER_CROP == this.scaleType) {
            this.shaderMatrix = this.matrix;
            float dx = 0, dy = 0;

            // Cross-multiplied aspect test: when the bitmap is relatively wider than the bounds,
            // height decides the scale and the sides are cropped.
            if (fWidth * dHeight > dWidth * fHeight) {
                scale = (float) dHeight / (float) fHeight;

                // Example: a 400x200 bitmap in 100x100 bounds gives scale 0.5, nn = 200, mm = 100,
                // bitmapRect 100..300 by 0..200 and dx = -50, so the rect maps back onto 0..100 on
                // screen.
                float nn = (((float) this.intrinsicHeight) / this.boundsRect.height()) * this.boundsRect.width();
                float mm = (this.intrinsicWidth - nn) / 2.0f;
                this.bitmapRect.left = mm;
                this.bitmapRect.right = this.intrinsicWidth - mm;
                this.bitmapRect.top = 0;
                this.bitmapRect.bottom = this.intrinsicHeight;

                dx = (dWidth - fWidth * scale) * 0.5f;
            } else {
                scale = (float) dWidth / (float) fWidth;

                dy = (dHeight - fHeight * scale) * 0.5f;

                float nn = (((float) this.intrinsicWidth) / this.boundsRect.width()) * this.boundsRect.height();
                float mm = (this.intrinsicHeight - nn) / 2.0f;
                this.bitmapRect.top = mm;
                this.bitmapRect.bottom = this.intrinsicHeight - mm;
                this.bitmapRect.left = 0;
                this.bitmapRect.right = this.intrinsicWidth;

            }

            // Dividing by scale makes the corner measure cornerRadius on screen after the matrix
            // scales it; a radius of 20 at scale 0.5 becomes 40.
            this.scaledCornerRadius = this.cornerRadius / scale;

            this.shaderMatrix.setScale(scale, scale);
            this.shaderMatrix.postTranslate(Math.round(dx), Math.round(dy));
        } else if (ImageView.ScaleType.CENTER_INSIDE == this.scaleType) {
            this.shaderMatrix = this.matrix;

            // Never enlarges: 50x50 in 100x100 stays at scale 1, while 400x200 in 100x100 gets
            // min(0.25, 0.5) = 0.25, giving 100x50 offset by (0, 25).
            if (fWidth <= dWidth && fHeight <= dHeight) {
                scale = 1.0f;
            } else {
                scale = Math.min((float) dWidth / (float) fWidth,
                        (float) dHeight / (float) fHeight);
            }

            float dx = Math.round((dWidth - fWidth * scale) * 0.5f);
            float dy = Math.round((dHeight - fHeight * scale) * 0.5f);

            this.shaderMatrix.setScale(scale, scale);
            this.shaderMatrix.postTranslate(dx, dy);
        } else {
            // The remaining types, FIT_START, FIT_CENTER and FIT_END, map the whole bitmap into
            // the bounds minus padding; this is the only branch that uses padding.
            this.sourceRect.set(0, 0, fWidth, fHeight);
            this.destRect.set(this.paddingLeft, this.paddingTop, dWidth
                    - this.paddingRight, dHeight - this.paddingBottom);

            this.shaderMatrix = this.matrix;
            this.shaderMatrix.setRectToRect(this.sourceRect, this.destRect,
                    toScaleToFit(this.scaleType));
        }

        // mapRadius(1) gives the matrix's uniform scale, so this also covers the branches above
        // that set no radius. With no matrix, the previous value stays and draw does not use it.
        if (this.shaderMatrix != null)
            this.scaledCornerRadius = this.cornerRadius / this.shaderMatrix.mapRadius(1.0f);
    }

    private static Matrix.ScaleToFit toScaleToFit(ImageView.ScaleType st) {
        // Called only for the FIT types listed in the table; for example, FIT_CENTER has ordinal 3
        // and maps to index 2, CENTER.
        return SCALE_TO_FIT_MODES[st.ordinal() - 1];
    }

    /**
     * Creates the fill paint on first use; later calls only change its color. Does not invalidate.
     */
    public void setColor(int bgColor) {
        if (fillPaint == null) {
            fillPaint = new Paint();

            fillPaint.setAntiAlias(true);
            fillPaint.setDither(true);
        }
        fillPaint.setColor(bgColor);
    }

    public void setColorFromString(String bgColor) {

        // Accepts only #RRGGBB or #AARRGGBB. Anything else is logged and leaves the fill
        // unchanged, and bgColor must not be null.
        if (bgColor.length() == 0 || bgColor.charAt(0) != '#' || (bgColor.length() != 7 && bgColor.length() != 9)) {
            LogUtils.logDebug("RoundRectDrawable", "unsupport color string format: %s", bgColor);
            return;
        }

        // The regex rejects non-hex digits, which Color.parseColor would throw on.
        if (bgColor.length() == 7 && bgColor.matches("#[A-Fa-f0-9]{6}") ||
                bgColor.length() == 9 && bgColor.matches("#[A-Fa-f0-9]{8}")) {
            setColor(Color.parseColor(bgColor));
        } else {
            LogUtils.logDebug("RoundRectDrawable", "unsupport color string format: %s", bgColor);
        }
    }

    /**
     * Paints fill, then pattern, then bitmap, so each later layer covers the earlier ones inside
     * the same rounded shape.
     */
    @Override
    public void draw(Canvas canvas) {

        if (fillPaint != null)
            canvas.drawRoundRect(boundsRect, cornerRadius, cornerRadius, fillPaint);

        if (patternPaint != null)
            canvas.drawRoundRect(boundsRect, cornerRadius, cornerRadius, patternPaint);

        if (this.shaderMatrix != null && this.bitmap != null) {
            // With a matrix, the rect and the shader are both in bitmap coordinates; concatenating
            // the matrix maps them together onto the bounds, and restore returns the canvas to the
            // caller's state.
            canvas.save();
            canvas.concat(this.shaderMatrix);
            canvas.drawRoundRect(bitmapRect, scaledCornerRadius, scaledCornerRadius, paint);
            canvas.restore();
        } else if (this.bitmap != null) {
            canvas.drawRoundRect(boundsRect, cornerRadius, cornerRadius, paint);
        }
    }

    /**
     * Neither recomputes the matrix nor invalidates, so call setScaleType or change the bounds
     * afterwards for the new size to take effect. b must not be null.
     */
    public void setBitmap(Bitmap b) {
        this.bitmap = b;
        this.intrinsicWidth = this.bitmap.getWidth();
        this.intrinsicHeight = this.bitmap.getHeight();

        // CLAMP repeats the edge pixels beyond the bitmap instead of tiling it.
        BitmapShader shader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.paint.setShader(shader);

        // Undoes any CENTER_CROP narrowing by resetting to the full bitmap.
        this.bitmapRect.set(0, 0, this.intrinsicWidth, this.intrinsicHeight);
    }

    /**
     * Takes effect at the next updateMatrix call, and only for the FIT_START, FIT_CENTER and
     * FIT_END types.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
    }

    public void setCornerRadius(float cRadius) {
        this.cornerRadius = cRadius;
        this.updateMatrix();
    }

    @Override
    public int getIntrinsicHeight() {
        // Once a scale type is set, the drawable reports its bounds size instead of the bitmap's.
        if (this.boundsRect != null && this.scaleType != null)
            return (int) this.boundsRect.height();
        return this.intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        if (this.boundsRect != null && this.scaleType != null)
            return (int) this.boundsRect.width();
        return this.intrinsicWidth;
    }

    @Override
    public int getOpacity() {
        // Pixels outside the rounded rectangle are left transparent.
        return PixelFormat.TRANSLUCENT;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        this.updateMatrix();
    }

    public void setPatternBitmap(Bitmap b) {
        if (this.patternPaint == null) {
            this.patternPaint = new Paint();

            this.patternPaint.setAntiAlias(true);
            this.patternPaint.setDither(true);
        }

        // REPEAT tiles the pattern across the rounded rect. This method does not invalidate, so
        // the caller must.
        BitmapShader shader = new BitmapShader(b, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        this.patternPaint.setShader(shader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.boundsRect.set(bounds);
        this.updateMatrix();
    }

    @Override
    public void setAlpha(int alpha) {

        // Skips a redundant invalidation when the alpha is unchanged.
        if (paint.getAlpha() == alpha)
            return;

        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public void setDither(boolean dither) {
        paint.setDither(dither);
        invalidateSelf();
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        paint.setFilterBitmap(filter);
        invalidateSelf();
    }
}
