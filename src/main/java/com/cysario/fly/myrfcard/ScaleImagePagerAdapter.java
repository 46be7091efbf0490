/*
 * Builds one ScaleImageView per page position, keeps it in a position-keyed cache and starts an
 * image load for it. When the bitmap arrives, the view sets it and builds its own zoom matrix.
 * Cached views outlive destroyItem, so revisiting a page reuses the same view without loading it
 * again.
 */
package com.cysario.fly.myrfcard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cysario.fly.app.image.BitmapCallback;
import com.cysario.fly.app.image.ImageLoader;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ScaleImagePagerAdapter extends PagerAdapter {
	private Activity activity;
	private ArrayList<String> imageUrls;
	private HashMap<Integer, View> viewCache;

	public ScaleImagePagerAdapter(Activity activity, ArrayList<String> imageUrls, final ViewPager viewPager) {
		this.activity = activity;
        this.imageUrls = imageUrls;
		this.viewCache = new HashMap<Integer, View>();
	}

	private void loadImage(final ScaleImageView view, final int position) {
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		ImageLoader il = new ImageLoader();
		// The callback sets the bitmap first because loadBitmap reads it back from the drawable
		// before building the fit matrix.
		il.loadUrlWithListener(activity, imageUrls.get(position), R.drawable.full_img_loading, null, new BitmapCallback<String>() {
			@Override
			public void onBitmapLoaded(String sourceUrl, Object attachedObj, Bitmap bitmap) {
				view.setImageBitmap(bitmap);
				view.loadBitmap();
			}
		}, false);
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// This only detaches the view; it stays in viewCache and instantiateItem adds it back
		// without reloading.
		container.removeView(viewCache.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The map lookup alone catches every uncached position; for example, with positions 0 to 2
		// cached the size is 3, so position 3 gets a new view.
		if (position >= viewCache.size() || viewCache.get(position) == null) {
			ScaleImageView imageView = new ScaleImageView(this.activity);
			loadImage(imageView, position);
			viewCache.put(position, imageView);
		}
		container.addView(viewCache.get(position));
		return viewCache.get(position);
	}

	public void resetZoomAt(int position) {
		// views are cached by position, so a missing entry simply yields null
		ScaleImageView imageView = (ScaleImageView) viewCache.get(position);
		if (imageView != null)
			imageView.resetMatrix();
	}
}
