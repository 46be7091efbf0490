/*
 * Shows a fixed list of prebuilt views as ViewPager pages, adding a page's view to the pager when
 * it is needed and removing it when it is paged away.
 */
package com.teldebex.e7plife.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * Pages a ViewPager through views built beforehand, one a page (the coupon gallery's images).
 */
public class ImagePagerAdapter extends PagerAdapter {
    private final List<View> pageViews;

    /**
     * The activity and the pager are not kept; only the view list is used.
     */
    public ImagePagerAdapter(Activity activity, ViewPager viewPager, List<View> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key is its own view, since instantiateItem returns that view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pageViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
