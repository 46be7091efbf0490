/*
 * Feeds a ViewPager one centre-cropped ImageView per recommended seller, built in instantiateItem
 * and taken out again in destroyItem. Each page loads its picture from the seller's image path,
 * shows a default grid image until then, and uses the seller's name as its content description.
 * Tapping a page starts a CouponActionTask for that seller's id. instantiateItem returns the view
 * itself as the page object, so isViewFromObject only needs to check identity.
 */
package com.cysario.fly.deal.coupon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.compatibility.coupon.CouponActionTask;
import com.teldebex.e7plife.R;

import java.util.List;

/** Pages of the recommended sellers' pictures; a tap loads that seller's coupons. */
public class RecommendedSellersAdapter extends PagerAdapter {
    private final List<RecommendedSeller> sellers;
    private final Context context;

    /**
     * The list is held by reference, not copied. getCount reads its size on every call.
     */
    public RecommendedSellersAdapter(List<RecommendedSeller> sellers, Context context) {
        this.sellers = sellers;
        this.context = context;
    }

    @Override
    public int getCount() {
        return sellers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final RecommendedSeller seller = sellers.get(position);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setContentDescription(seller.getName());
        new ImageLoader().loadUrl(context, seller.getImagePath(), image, R.drawable.defaultimg_grid, false);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap casts the context passed to the constructor to an Activity. Any other
                // kind of context fails here, at tap time, with a ClassCastException.
                CouponActionTask task = new CouponActionTask((android.app.Activity) context);
                task.getParams().setSellerId(seller.getId());
                task.execute();
            }
        });
        // The page is added to the container before it is returned. destroyItem later removes that
        // same object.
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
