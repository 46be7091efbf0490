/*
 * Draws a bitmap clipped to an oval that fills the drawable's bounds, by painting that oval with a
 * clamped bitmap shader. The static helpers turn other drawables into this form. toBitmap
 * rasterizes any drawable that is not already a BitmapDrawable. wrap converts a single drawable,
 * or each layer of a LayerDrawable in place. wrapScaled first scales the bitmap to a square.
 * onBoundsChange copies the bounds that the view sets, and draw uses them.
 */
package com.cysario.fly.app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;

import com.cysario.fly.app.utility.LogUtils;

public class CircleDrawable extends Drawable {

	private final Bitmap bitmap;
	private final Paint paint;
	private final RectF bounds;
	private final int intrinsicWidth;
	private final int intrinsicHeight;

	public CircleDrawable(Bitmap b) {
		bitmap = b;
		bounds = new RectF();

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		// The shader has no matrix, so bitmap pixels map 1:1 from the canvas origin; wherever the
		// oval extends past the bitmap, CLAMP repeats the edge pixels.
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

		intrinsicWidth = bitmap.getWidth();
		intrinsicHeight = bitmap.getHeight();
	}

	public static Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// The bitmap inside a BitmapDrawable is used directly, with no redraw.
			return ((BitmapDrawable) drawable).getBitmap();
		}

		// A drawable with no intrinsic size reports -1, so each side is floored at 2 px; for
		// example, a plain color drawable becomes a 2x2 bitmap.
		int origW = Math.max(drawable.getIntrinsicWidth(), 2);
		int origH = Math.max(drawable.getIntrinsicHeight(), 2);
		Bitmap result = null;

		try {
			result = Bitmap.createBitmap(origW, origH, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(result);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		} catch (Exception ex) {
			LogUtils.logException(ex);
			result = null;
		}

		return result;
	}

	/**
	 * Null and existing CircleDrawables come back unchanged. A LayerDrawable has each layer
	 * wrapped recursively and is returned as the same object. Anything else becomes a circle, or
	 * stays as it is if rasterizing failed.
	 */
	public static Drawable wrap(Drawable drawable) {
		if (drawable != null) {
			if (drawable instanceof CircleDrawable) {
				return drawable;
			} else if (drawable instanceof LayerDrawable) {
				LayerDrawable layers = (LayerDrawable) drawable;
				for (int index = 0, length = layers.getNumberOfLayers(); index < length; index++) {
					Drawable d = layers.getDrawable(index);
					// setDrawable by index exists only from API 23 (M); earlier releases can
					// replace a layer only through its id.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						layers.setDrawable(index, wrap(d));
					} else {
						layers.setDrawableByLayerId(layers.getId(index), wrap(d));
					}
				}
				return layers;
			}
			Bitmap bitmap = toBitmap(drawable);
			if (bitmap != null) {
				return new CircleDrawable(bitmap);
			}
		}
		return drawable;
	}

	public static Drawable wrapScaled(Drawable drawable, int dimension) {
		if (drawable != null) {
			// The result is dimension by dimension and unfiltered, so a non-square source is
			// stretched to a square.
			Bitmap bitmap = Bitmap.createScaledBitmap(toBitmap(drawable), dimension, dimension, false);
			if (bitmap != null) {
				return new CircleDrawable(bitmap);
			}
		}
		return drawable;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawOval(bounds, paint);
	}

	@Override
	public int getIntrinsicHeight() {
		return intrinsicHeight;
	}

	@Override
	public int getIntrinsicWidth() {
		return intrinsicWidth;
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		this.bounds.set(bounds);
	}

	@Override
	public void setAlpha(int alpha) {
		// When the alpha is unchanged, the redraw request is skipped.
		if (paint.getAlpha() != alpha) {
			paint.setAlpha(alpha);
			invalidateSelf();
		}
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
	public void setFilterBitmap(boolean filterBitmap) {
		paint.setFilterBitmap(filterBitmap);
		invalidateSelf();
	}
}
