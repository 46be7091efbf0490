/*
 * Shows a five-page swipeable tutorial in a ViewPager and reports analytics for the screen view,
 * every page change, the start button and back. The page listener keeps currentPage up to date,
 * and the swipe-direction label and the start and back events all read it. Both exit paths send
 * their event first and then close the screen through the base class's onBackPressed.
 */
package com.cysario.fly.guideline;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.teldebex.e7plife.R;

/**
 * 新手說明的教學頁面
 */
public class GuidelineActivity extends FlyBaseActivity {
    /**
     * Starts at 0, the page a ViewPager shows first; only onPageSelected changes it afterwards.
     */
    private int currentPage = 0;
    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {
            try {
                // The direction comes from comparing with the previous page before it is
                // overwritten below. Going from page 1 to 2 gives 1 <= 2, so 滑動右到左; going from 2
                // to 1 gives 滑動左到右. Selecting the same index again counts as right-to-left.
                AnalyticsTracker.sendEventWithParam("新手說明", (currentPage <= i) ? "滑動右到左" : "滑動左到右", "label", String.valueOf(i));

            } catch (Exception e) {
                // A failed analytics call is only logged, so currentPage is still updated below.
                LogUtils.logException(e);
            }
            currentPage = i;

        }
    };

    public void onClickStartBtn(View btn) {
        try {
            AnalyticsTracker.sendEventWithParam("新手說明", "點擊開始", "label", String.valueOf(currentPage));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Calls the superclass directly, so the overridden onBackPressed does not send a 點擊Back
        // event on top of 點擊開始.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        try {
            AnalyticsTracker.sendEventWithParam("新手說明", "點擊Back", "label", String.valueOf(currentPage));

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.guideline_activity);

        com.readystatesoftware.systembartint.SystemBarTintManager tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        // The colour is ARGB with alpha 0x20, a faint translucent black laid over both the status
        // bar and the navigation bar.
        tintManager.setTintColor(Color.parseColor("#20000000"));

        ViewPager pager = (ViewPager) findViewById(R.id.guideline_view_pager);
        pager.setAdapter(new GuidelinePagerAdapter());
        pager.addOnPageChangeListener(pageChangeListener);
        ((Button) findViewById(R.id.guideline_btn_start)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuidelineActivity.this.onClickStartBtn(view);
            }
        });

        AnalyticsTracker.sendAppView("新手說明");
    }

    /**
     * Each page is built from one content image and one background image taken at the same index.
     */
    private static class GuidelinePagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        /**
         * getCount reads only contentImages, so backgroundImages must be at least as long, or
         * instantiateItem throws for the later positions.
         */
        private static final int[]
                contentImages = {R.drawable.guideline_content_01, R.drawable.guideline_content_02, R.drawable.guideline_content_03, R.drawable.guideline_content_04, R.drawable.guideline_content_05},
                backgroundImages = {R.drawable.guideline_background_01, R.drawable.guideline_background_02, R.drawable.guideline_background_03, R.drawable.guideline_background_04, R.drawable.guideline_background_05};

        @Override
        public int getCount() {
            return contentImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check is enough because instantiateItem returns the inflated view itself
            // as the page key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                System.gc();
                // The adapter is static and holds no activity reference, so the inflater comes
                // from the application instance.
                LayoutInflater inflater = (LayoutInflater) FlyApp.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // attachToRoot is false because the view is added to the container explicitly
                // below; the pager only shows pages that instantiateItem has added.
                View rootView = inflater.inflate(R.layout.guideline_item, container, false);
                ((ImageView) rootView.findViewById(R.id.guideline_content)).setImageResource(contentImages[position]);
                ((RelativeLayout) rootView.findViewById(R.id.guideline_background)).setBackgroundResource(backgroundImages[position]);
                container.addView(rootView);

                return rootView;
            } catch (Exception | Error e) {
                // Catching Error as well means an OutOfMemoryError while loading the drawables is
                // logged. The method then returns null, and the pager receives null as that page's
                // key.
                LogUtils.logException(e);
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added, so the container only holds the
            // pages the pager keeps in range.
            container.removeView((View) object);
        }

    }

}
