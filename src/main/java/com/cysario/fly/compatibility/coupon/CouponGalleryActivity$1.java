package com.cysario.fly.compatibility.coupon;

import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.cysario.fly.app.image.ImageLoader;
import com.teldebex.e7plife.R;

// Updates the arrows, the dots and the shown image when the page changes
class CouponGalleryActivity$1
  implements ViewPager.OnPageChangeListener
{
  final CouponGalleryActivity activity;

  CouponGalleryActivity$1(CouponGalleryActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Shows only arrows that lead somewhere: no left arrow on page 0 and no right arrow on the last
   * page. 8 is View.GONE and 0 is View.VISIBLE.
   */
  @Override
  public void onPageSelected(int position)
  {
    int count = this.activity.viewPager.getAdapter().getCount();
    if (position == 0)
    {
      this.activity.leftArrow.setVisibility(8);
      this.activity.rightArrow.setVisibility(0);
    }
    else if (position == count - 1)
    {
      this.activity.leftArrow.setVisibility(0);
      this.activity.rightArrow.setVisibility(8);
    }
    else
    {
      this.activity.leftArrow.setVisibility(0);
      this.activity.rightArrow.setVisibility(0);
    }
    View view = (View)this.activity.pageViews.get(position);
    for (int dotIndex = 0; dotIndex < this.activity.dots.length; dotIndex++)
    {
      this.activity.dots[dotIndex].setBackgroundResource(position == dotIndex ? R.drawable.black_dot : R.drawable.gray_dot);
    }
    // Loads the picture only when the page view has no tag, and points mainImage at the newly
    // shown page.
    if (view.getTag() == null)
    {
      this.activity.mainImage = ((ImageView)view.findViewById(R.id.imgItem));
      new ImageLoader().loadUrl(this.activity, this.activity.picUrls[position], this.activity.mainImage, R.drawable.img_loading, false);
    }
  }

  @Override
  public void onPageScrolled(int position, float offset, int offsetPixels)
  {
  }

  @Override
  public void onPageScrollStateChanged(int state)
  {
  }
}
