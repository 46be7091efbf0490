/*
 * Keeps the gallery's arrows, dots and images in step with the selected pager page. It holds the
 * fragment and, on each selection, reads and writes the fragment's package-visible views, lists
 * and mainImage, while the scroll callbacks do nothing.
 */
package com.cysario.fly.deal.coupondetail;

import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.cysario.fly.app.image.ImageLoader;
import com.teldebex.e7plife.R;

class PageChangeListener implements ViewPager.OnPageChangeListener {

	final CouponGalleryFragment fragment;
	
	PageChangeListener(CouponGalleryFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position,
			float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		int currentPage = position;
		// This holds the last page index: with three pages it is 2, so position 0 hides the left
		// arrow, position 2 hides the right arrow, and position 1 shows both.
		int pageCount = this.fragment.viewPager.getAdapter().getCount() - 1;
		
		if (currentPage == 0) {
			this.fragment.leftArrow.setVisibility(View.GONE);
			// With a single page the last index is 0, so both arrows stay hidden.
			this.fragment.rightArrow.setVisibility(pageCount > 0 ? View.VISIBLE : View.GONE);
		} else if (currentPage == pageCount) {
			this.fragment.leftArrow.setVisibility(View.VISIBLE);
			this.fragment.rightArrow.setVisibility(View.GONE);
		} else { // show arrows at middle pages
			this.fragment.leftArrow.setVisibility(View.VISIBLE);
			this.fragment.rightArrow.setVisibility(View.VISIBLE);
		}

		View viewPagerItem_ = this.fragment.pageViews.get(position);
		// show marked indicator
		for (int i = 0; i < this.fragment.dots.length; i++) {
			this.fragment.dots[i]
					.setBackgroundResource((position == i) ? R.drawable.black_dot
							: R.drawable.gray_dot);
		}

		// load the page's image while the page has no tag
		if (viewPagerItem_.getTag() == null) {
			ImageView imageItem = (ImageView) viewPagerItem_
					.findViewById(R.id.imgItem);
			
			this.fragment.mainImage = imageItem;
			
			new ImageLoader().loadImage(this.fragment.getActivity(), this.fragment.picUrls.get(position),
					this.fragment.mainImage,R.drawable.img_loading, false);
		}
		
	}

}
