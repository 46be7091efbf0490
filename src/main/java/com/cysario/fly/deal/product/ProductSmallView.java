package com.cysario.fly.deal.product;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.teldebex.e7plife.R;

/**
 * Line-style product item inflated from deal_list_small_item, with defaultimg_line as its
 * placeholder. The image size comes from the layout, since adjustImage is not overridden.
 */
public class ProductSmallView extends ProductView {

	public ProductSmallView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProductSmallView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ProductSmallView(Context context) {
		super(context);
	}
	
	@Override
	protected void inflateLayout(Context c) {
		inflate(c, R.layout.deal_list_small_item, this);
	}

	@Override
	public void setDefaultImage(Context c) {
		image.setImageDrawable(c.getResources().getDrawable(
				R.drawable.defaultimg_line));
	}

	@Override
	public void setImage(Bitmap b) {
		this.image.setImageBitmap(b);
	}
}
