/*
 * Sizes, scales and rounds bitmaps for display against a 150-pixel reference size.
 * getSizeWithPadding and createCircleBitmap share that reference: a positive size scales the
 * 8-pixel padding or the border width in the same proportion, and a size of zero or less falls
 * back to 150. scaleBitmap shrinks an image so it covers a maximum box while keeping its aspect.
 * createCircleBitmap scales the image, crops a square from the top or centre, masks it to a circle
 * and rings it with a translucent white border. createGradientDrawable builds a flat, rounded,
 * stroked background.
 */
package com.cysario.fly.app.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

public class BitmapUtils {

    /**
     * Padding is 8 scaled by size/150 with integer division and is added on both sides: size 300
     * gives padding 16 and 332, size 100 gives 5 and 110, and size 0 or less gives 150 + 2 * 8 =
     * 166.
     */
    public static int getSizeWithPadding(int size) {
        int sizeSrc = 150;
        int paddingSrc = 8;
        int padding;
        int sizeFull;
        if (size > 0) {
            padding = paddingSrc * size / sizeSrc;
            sizeFull = size;
        } else {
            padding = paddingSrc;
            sizeFull = sizeSrc;
        }

        return sizeFull + padding * 2;
    }

    public static GradientDrawable createGradientDrawable(int background, int strokeWidth, int strokeColor, int radius) {
        int gradientColor = background;
        // Both gradient stops are the same colour, so the fill is flat and the gradient centre set
        // next has no visible effect.
        GradientDrawable progressBarDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{gradientColor, gradientColor});
        progressBarDrawable.setGradientCenter(0.0f, 0.0f);
        progressBarDrawable.setCornerRadius(radius);
        progressBarDrawable.setStroke(strokeWidth, strokeColor);

        return progressBarDrawable;
    }

    public static Bitmap scaleBitmap(Bitmap src, int maxWidth, int maxHeight) throws OutOfMemoryError {
        try {
            System.gc();

            // Compares aspect ratios by cross-multiplying instead of dividing. It is true when the
            // source is relatively wider than the box, so height is matched to maxHeight and the
            // width ends at or above maxWidth. For example, 400x200 into 100x100 gives 40000 >
            // 20000, a ratio of 2 and a result of 200x100.
            if (src.getWidth() * maxHeight > src.getHeight() * maxWidth) {
                // 如果原圖比要的縮圖小, 就直接回傳原圖
                if (src.getHeight() < maxHeight) {
                    return src;
                }

                // 若原圖大於要的縮圖的 y length, 就將原圖縮到要的縮圖 y length, 即寬度設為 maxHeight * 原圖比例
                float ratio = (float)src.getWidth() / (float)src.getHeight();
                int maxWidthNew = (int)((float)maxHeight * ratio);
                return Bitmap.createScaledBitmap(src, maxWidthNew, maxHeight, false);
            } else {
                // For a taller or equal aspect, width is matched to maxWidth instead, and a source
                // narrower than maxWidth comes back unscaled.
                if (src.getWidth() < maxWidth) {
                    return src;
                }
                // 若原圖大於要的縮圖的 x length, 就將原圖縮到要的縮圖 x length, 即高度設為 maxWidth * 原圖比例
                float ratio = (float) src.getHeight() / (float) src.getWidth();
                int maxHeightNew = (int) ((float) maxWidth * ratio);
                return Bitmap.createScaledBitmap(src, maxWidth, maxHeightNew, false);
            }
        } catch (Exception e) {
            // Only Exception is caught here, and it returns src; an OutOfMemoryError is an Error,
            // so it reaches the caller as the throws clause states.
            LogUtils.logException(e);
            return src;
        }
    }

    public static Bitmap createCircleBitmap(Bitmap bitmap, int size, int borderWidth) {
        int sizeSrc = 150;
        int widthSrc = bitmap.getWidth();
        int heightSrc = bitmap.getHeight();

        // 設定圖片縮圖大小
        int width;
        int height;
        int borderLength;
        // With a positive size, the border width is scaled by size/150 and the diameter is size.
        // Otherwise the border stays as passed and the diameter is 150.
        if (size > 0) {
            // 需傳入size
            borderWidth = borderWidth * size / sizeSrc;
            width = size;
            height = size;
        } else {
            // 全用原始size
            width = sizeSrc;
            height = sizeSrc;
        }

        int widthScaled;
        int heightScaled;
        // Scales so the shorter side equals the diameter, keeping the aspect. For example, a
        // 300x600 source with size 100 and border 6 gets a border of 4 and is scaled to 100x200.
        if (widthSrc <= heightSrc) {
            // 原始圖片較瘦
            heightScaled = heightSrc * width / widthSrc;
            widthScaled = width;
        } else {
            // 原始圖片較胖
            widthScaled = widthSrc * height / heightSrc;
            heightScaled = height;
        }

        Bitmap bitmapScaled;
        try {
            bitmapScaled = Bitmap.createScaledBitmap(bitmap, widthScaled, heightScaled, false);
        } catch (Exception e) {
            LogUtils.logException(e);
            // If scaling fails, the unmasked original is returned, so a caller can get a
            // non-square bitmap back.
            return bitmap;
        }

        Rect rectSrc = new Rect();
        int radius;
        Rect rectDst = new Rect();
        // The source rect takes a square from the scaled image: the top part for tall images and
        // the centred part for wide ones. The destination square is offset by the border, leaving
        // a borderWidth margin around it. In the 100x200 example the source is 0..100 on both axes
        // and the destination is 4..104.
        if (widthScaled <= heightScaled) {
            // 原圖較瘦, 下方切掉
            radius = widthScaled / 2;
            rectSrc.left = 0;
            rectSrc.right = widthScaled;
            rectSrc.top = 0;
            rectSrc.bottom = widthScaled;
            rectDst.left = borderWidth;
            rectDst.right = borderWidth + widthScaled;
            rectDst.top = borderWidth;
            rectDst.bottom = borderWidth + widthScaled;
        }
        else {
            // 原圖較胖, 左右切掉
            radius = heightScaled / 2;
            rectSrc.left = (widthScaled - heightScaled) / 2;
            rectSrc.right = widthScaled - rectSrc.left;
            rectSrc.top = 0;
            rectSrc.bottom = heightScaled;
            rectDst.left = borderWidth;
            rectDst.right = borderWidth + heightScaled;
            rectDst.top = borderWidth;
            rectDst.bottom = borderWidth + heightScaled;
        }

        // The output side is the diameter plus two borders: 108 in the example.
        borderLength = Math.min(widthScaled, heightScaled) + borderWidth * 2;
        Bitmap output = Bitmap.createBitmap(borderLength, borderLength, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Inset by half a border so the stroke, which is centred on this rect's edge, exactly
        // fills the margin: a rect of 2..106 with a stroke of 4 spans 0..108.
        Rect rect = new Rect(rectDst.left - borderWidth/2, rectDst.top - borderWidth/2, rectDst.right + borderWidth/2, rectDst.bottom + borderWidth/2);
        RectF rectF = new RectF(rect);

        final int color = 0xffffffff;
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);

        // 圖片蓋上圓形背景
        canvas.drawARGB(0, 0, 0, 0);
        // The opaque mask circle must be drawn first, because the SRC_IN mode set next keeps
        // bitmap pixels only where this circle already is. In the example the centre is 54 and the
        // radius is 50.
        canvas.drawCircle(radius + borderWidth, radius + borderWidth, radius, paint);

        // 圖片使用圓形背景剪裁
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmapScaled, rectSrc, rectDst, paint);

        // 圖片外圈圓形
        Paint paintBorder = new Paint();
        paintBorder.setAntiAlias(true);
        paintBorder.setStyle(Paint.Style.STROKE);
        paintBorder.setStrokeWidth(borderWidth);
        // Alpha 0x99 makes the ring translucent white over the image edge.
        paintBorder.setColor(0x99ffffff);
        canvas.drawArc(rectF, 0, 360, false, paintBorder);

        return output;
    }
}
