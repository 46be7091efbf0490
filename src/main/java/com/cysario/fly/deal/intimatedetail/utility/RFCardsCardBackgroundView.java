/*
 * Image view that fills its area with a bitmap repeated in a grid. setPattern draws at once when
 * setW and setH gave a positive size; otherwise it waits for a global layout with a measured size,
 * and drawn keeps that wait from drawing twice.
 */
package com.cysario.fly.deal.intimatedetail.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class RFCardsCardBackgroundView extends ImageView {

	Bitmap pattern;
	int viewWidth = 0;
	int viewHeight = 0;
	private String tag = "RFCardsCardBackgroundView";
	boolean drawn = false;

	public RFCardsCardBackgroundView(Context context) {
		super(context);
	}

	public RFCardsCardBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RFCardsCardBackgroundView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setColor(int color) {
		super.setBackgroundColor(color);
	}

	public void setW(int w) {
		this.viewWidth = w;
	}

	public void setH(int h) {
		this.viewHeight = h;
	}

	public void setPattern(Bitmap P) {
		this.drawn = false;
		this.pattern = P;
		if (this.viewWidth > 0 && this.viewHeight > 0) {
			this.drawPattern(this.viewWidth, this.viewHeight, this.pattern);
		} else {
			// wait until the view has been measured
			this.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							viewWidth = getMeasuredWidth();
							viewHeight = getMeasuredHeight();
							if (viewWidth > 0 && viewHeight > 0) {
								// Removed once the size is known so later layout passes do not
								// redraw.
								getViewTreeObserver().removeGlobalOnLayoutListener(this);
								if (!drawn) {
									drawn = true;
									drawPattern(viewWidth, viewHeight,
											pattern);
								}
							}
						}
					});
		}
	}

	final void drawPattern(int w, int h, Bitmap pattern) {
		super.setImageBitmap(this.tileBitmap(w, h, pattern));
	}

	private Bitmap tileBitmap(int w, int h, Bitmap pattern) {
		Bitmap output = null;

		// With no pattern or no positive size the result is null, which clears the image.
		if (pattern != null && w > 0 && h > 0) {
			// Ceiling division, so the last row and column are clipped at the bitmap edge instead
			// of left blank: width 100 with a 30 px pattern needs (100 + 29) / 30 = 4 tiles.
			int horizontal = (w + pattern.getWidth() - 1) / pattern.getWidth();
			int vertical = (h + pattern.getHeight() - 1) / pattern.getHeight();
			output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			for (int j = 0; j < vertical; j++) {
				for (int i = 0; i < horizontal; i++) {
					canvas.drawBitmap(pattern, i * pattern.getWidth(),
							j * pattern.getHeight(), null);
				}
			}
		}
		return output;
	}
}
