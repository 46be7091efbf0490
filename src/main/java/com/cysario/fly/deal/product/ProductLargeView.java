/*
 * Large grid item built on ProductView: it inflates its own layout, puts bitmaps or the grid
 * placeholder straight into the bound image view, and on older devices sizes that image from the
 * screen width.
 */
package com.cysario.fly.deal.product;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.teldebex.e7plife.R;

/**
 * Grid-style product item inflated from deal_list_large_item, with defaultimg_grid as its
 * placeholder.
 */
public class ProductLargeView extends ProductView {

	/**
	 * Static, so the height from the first context's metrics is reused by every later instance.
	 */
	private static Double cachedImageHeight = null;

	public ProductLargeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProductLargeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ProductLargeView(Context context) {
		super(context);
	}

	@Override
	protected void inflateLayout(Context c) {
		inflate(c, R.layout.deal_list_large_item, this);
	}

	@Override
	protected void adjustImage(ImageView imageView, Context context) {
		// set the image height explicitly on API levels below 18
		if (Build.VERSION.SDK_INT < 18) {
			if (cachedImageHeight == null) {
				DisplayMetrics metrics = context.getResources()
						.getDisplayMetrics();
				// Screen width less 6 dp, scaled by 267/480: 1080 px at density 3 gives (1080 -
				// 18) * 267 / 480 = 590.7, set as 590.
				cachedImageHeight = (metrics.widthPixels - metrics.density * 6) * 267.0 / 480.0;
			}
			imageView.getLayoutParams().height = cachedImageHeight.intValue();
		}
	}

	@Override
	public void setDefaultImage(Context c) {
		image.setImageDrawable(c.getResources().getDrawable(
				R.drawable.defaultimg_grid));
	}

	@Override
	public void setImage(Bitmap b) {
		this.image.setImageBitmap(b);
	}
}
