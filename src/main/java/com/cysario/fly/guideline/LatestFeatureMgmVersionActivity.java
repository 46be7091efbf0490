/*
 * Shows a five-page swipeable walkthrough of feature images inside a pager sized from the screen,
 * recoloring the background, changing the title and placing an extra intro image for each page.
 * onCreate binds the views, then sizes the pager and decorative images from display metrics, then
 * loads titles and colors and attaches the adapter and page listener; sizing and pager setup use
 * fields that bindViews assigns, so that order must hold. The page listener reads the parallel
 * per-page arrays by index and stores the last page in currentPage, which the back and start
 * handlers send to analytics.
 */
package com.cysario.fly.guideline;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.product.view.ViewPagerIndecatorView;
import com.teldebex.e7plife.R;

public class LatestFeatureMgmVersionActivity extends FlyBaseActivity {

    /**
     * Its length sets the adapter's page count, so the title and background color resource arrays
     * need at least this many entries, or onPageSelected hits an index error that its catch only
     * logs.
     */
    public final static int[] pageImageIds = new int[]{
            R.drawable.latest_feature_page_1,
            R.drawable.latest_feature_page_2,
            R.drawable.latest_feature_page_3,
            R.drawable.latest_feature_page_4,
            R.drawable.latest_feature_page_5};
    private int[] backgroundColors;
    private String[] titles;

    //  for intro image only.
    private final int[] widths = new int[]{0, 82, 73, 0, 73};           //圖片寬
    /**
     * The sizes and positions are in design units against a 208-wide page, which showIntroImage
     * scales to the real pager width.
     */
    private final int[] heights = new int[]{0, 82, 73, 0, 73};          //圖片高
    private final int[] xPositions = new int[]{0, 56, 123, 0, 85};      //圖片X位置
    private final int[] yPositions = new int[]{0, 142, 231, 0, 234};    //圖片Y位置
    /**
     * A zero entry means that page has no intro image, and showIntroImage hides the view for it.
     */
    private final int[] imageResIds = new int[]{0, R.drawable.latest_feature_intro_2, R.drawable.latest_feature_intro_3, 0, R.drawable.latest_feature_intro_5};

    /**
     * Holds the previously selected page until the end of onPageSelected, so the swipe direction
     * can be worked out before it is overwritten.
     */
    private int currentPage = 0;                                        //現在頁面

    private RelativeLayout backgroundLayout;
    private TextView titleText;
    private ViewPager viewPager;
    private ViewPagerIndecatorView pageIndicator;
    private TextView startButton;
    private LatestFeaturePagerAdapter pagerAdapter;

    private ImageView contentTopImage,
            contentBottomImage,
            shadowTopImage,
            shadowBottomImage,
            introImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.latest_feature_activity);


        // Tinting is wrapped so that a failure here only prints a stack trace and the screen still
        // opens.
        try {
            com.readystatesoftware.systembartint.SystemBarTintManager tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setTintColor(Color.parseColor("#20000000"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // bindViews must run first because both following calls dereference the views it assigns.
        bindViews();
        adjustLayoutSizes();
        setupPager();

        AnalyticsTracker.sendAppView("最新功能說明(MGM)");
    }

    @Override
    public void onBackPressed() {
        try {
            AnalyticsTracker.sendEventWithParam("最新功能說明(MGM)", "點擊Back", "label", String.valueOf(currentPage));
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onBackPressed();
    }

    private void adjustLayoutSizes() {
        int deviceWidth = getResources().getDisplayMetrics().widthPixels;
        int deviceHeight = getResources().getDisplayMetrics().heightPixels;
        final float density = getResources().getDisplayMetrics().density;

        // Pager takes 61.1% of screen width at a fixed aspect ratio; for a 1080 px wide screen
        // this gives 660 wide and round(1170.87) = 1171 high.
        int newWidth = Math.round(deviceWidth * 0.611f);
        int newHeight = Math.round(newWidth * 1.7740384f);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        lp.width = newWidth;
        lp.height = newHeight;
        viewPager.setLayoutParams(lp);

        // lp is still the pager's params here, so the width is newWidth; at 660 this gives
        // round(83.62) = 84 px, keeping an 884:112 proportion.
        int newContentTopHeight = Math.round(lp.width / 884.0f * 112);
        lp = (RelativeLayout.LayoutParams) contentTopImage.getLayoutParams();
        lp.width = newWidth;
        lp.height = newContentTopHeight;
        contentTopImage.setLayoutParams(lp);

        // Same proportion as above with 136 as the height unit; at 660 wide this gives
        // round(101.54) = 102 px.
        int newContentBottomHeight = Math.round(lp.width / 884.0f * 136);
        lp = (RelativeLayout.LayoutParams) contentBottomImage.getLayoutParams();
        lp.width = newWidth;
        lp.height = newContentBottomHeight;
        contentBottomImage.setLayoutParams(lp);

        // Half of the horizontal gap beside the pager plus 10 dp; with 1080 and 660 at density 3
        // this is 210 + 30 = 240 px, used for both width and height.
        int newShadowWidth = (deviceWidth - newWidth) / 2 + Math.round(10 * density);
        lp = (RelativeLayout.LayoutParams) shadowTopImage.getLayoutParams();
        lp.width = newShadowWidth;
        lp.height = newShadowWidth;
        shadowTopImage.setLayoutParams(lp);

        // Half the vertical gap beside the pager, minus the bottom content strip, plus 10 dp; with
        // a 1920 px screen, 1171 and 102 at density 3 this is 374 - 102 + 30 = 302 px square.
        int newShadowHeight = (deviceHeight - newHeight) / 2 - newContentBottomHeight + Math.round(10 * density);
        lp = (RelativeLayout.LayoutParams) shadowBottomImage.getLayoutParams();
        lp.width = newShadowHeight;
        lp.height = newShadowHeight;
        shadowBottomImage.setLayoutParams(lp);
    }

    private void setupPager() {

        titles = getResources().getStringArray(R.array.latest_feature_title_list);
        backgroundColors = getResources().getIntArray(R.array.latest_feature_bg);

        // The listener does not run for the initial page, so page 0's color and title are applied
        // here directly.
        backgroundLayout.setBackgroundColor(backgroundColors[0]);

        pagerAdapter = new LatestFeaturePagerAdapter();

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        pageIndicator.setIndicatorMargin(getResources().getDimensionPixelSize(R.dimen.space4));
        pageIndicator.setPageResource(R.drawable.bg_pager_indicator);
        pageIndicator.setTotalPage(pagerAdapter.getCount());
        pageIndicator.setCurrentPage(viewPager.getCurrentItem());
        titleText.setText(titles[0]);

    }

    /**
     * All lookups share one try, so an exception logs and leaves the fields after the failing
     * lookup unassigned.
     */
    private void bindViews() {
        try {
            backgroundLayout = (RelativeLayout) findView(R.id.latest_feature_rl_layout);

            contentTopImage = (ImageView) findView(R.id.latest_feature_content_background_top);
            contentBottomImage = (ImageView) findView(R.id.latest_feature_content_background_bottom);

            shadowTopImage = (ImageView) findView(R.id.shadow_top_image);
            shadowBottomImage = (ImageView) findView(R.id.shadow_bottom_image);

            titleText = (TextView) findView(R.id.latest_feature_title);
            startButton = (TextView) findView(R.id.latest_feature_tv_start);
            viewPager = (ViewPager) findView(R.id.latest_feature_view_pager);
            pageIndicator = (ViewPagerIndecatorView)findView(R.id.latest_feature_ll_img_indicator);

            introImage = (ImageView)findView(R.id.latest_feature_iv_introduction);

            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AnalyticsTracker.sendEventWithParam("最新功能說明(MGM)", "點擊開始", "label", String.valueOf(currentPage));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LatestFeatureMgmVersionActivity.this.finish();
                }
            });

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
            // Moves the title below the status bar by the height the base class reports.
            params.topMargin = getStatusBarHeight();
            titleText.setLayoutParams(params);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int i) {
            try {
                pageIndicator.setCurrentPage(i);
                backgroundLayout.setBackgroundColor(backgroundColors[i]);

                String title = titles[i];
                // Bounces only when the text actually changes, so pages sharing a title are not
                // animated again.
                if (!titleText.getText().toString().equals(title))
                    playBounceAnimation(titleText);
                titleText.setText(title);

                // 208 is the design width the intro positions and sizes are measured against.
                showIntroImage(imageResIds[i], xPositions[i], yPositions[i], 208, widths[i], heights[i]);

                String action, label;
                // Compares with the previous page; moving to a higher or equal index counts as a
                // right-to-left swipe, and both cases send the new index as the label.
                if(currentPage <= i) {
                    action = "滑動右到左";
                    label = String.valueOf(i);
                } else {
                    action = "滑動左到右";
                    label = String.valueOf(i);
                }
                AnalyticsTracker.sendEventWithParam("最新功能說明(MGM)", action, "label", label);
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            // Kept outside the try so the previous page is recorded even when a step above throws.
            currentPage = i;
        }
    };

    /**
     * 將引導圖片顯示在圖片的對應位置並播放動畫.
     *
     * @param imageResId       圖片資源 ID
     * @param positionX        圖片在ViewPagerItem的位置 X
     * @param positionY        圖片在ViewPagerItem的位置 Y
     * @param imageBaseSize    圖片設計尺寸基準
     * @param pictureW         圖片的寬.
     * @param pictureH         圖片的高.
     */
    private void showIntroImage(int imageResId, float positionX, float positionY,
                                     int imageBaseSize, int pictureW, int pictureH) {

        // 0 or -1 marks a page without an intro image, so the view is hidden and nothing is
        // animated.
        if (imageResId == -1 || imageResId == 0) {
            introImage.setVisibility(View.GONE);
            return;
        }

        //  取到ViewPagerItem的Scale
        float sw = (float) viewPager.getWidth();
        // With a 660 px pager, scale is about 3.173; for page index 1 this turns 82 x 82 at (56,
        // 142) into 260 x 260 at (177, 450).
        float scale = sw / (float) imageBaseSize;

        // 取到ViewPagerItem對於父元件的位置。
        int base_x = viewPager.getLeft();
        // Adding the pager's left and top makes the scaled coordinates relative to the pager's
        // corner in the shared parent.
        int base_y = viewPager.getTop();

        //  根據scale調整圖片尺寸。
        pictureW = (int) (pictureW * scale);
        pictureH = (int) (pictureH * scale);

        //  取得圖片位置。
        float xPos = (int) (positionX * scale);
        float yPos = (int) (positionY * scale);

        RelativeLayout.LayoutParams lp;
        // Builds new params only when the view has none; otherwise resizes the existing ones.
        if (introImage.getLayoutParams() == null) {
            lp = new RelativeLayout.LayoutParams(pictureW, pictureH);
        } else {
            lp = (RelativeLayout.LayoutParams) introImage.getLayoutParams();
            lp.width = pictureW;
            lp.height = pictureH;
        }

        // Aligning to the parent's top-left makes the margins act as absolute x and y offsets.
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.setMargins((int) (xPos + base_x), (int) (yPos + base_y), 0, 0);

        introImage.setImageResource(imageResId);
        introImage.setLayoutParams(lp);
        introImage.setVisibility(View.VISIBLE);

        playBounceAnimation(introImage);
    }

    /**
     * 播放Bouncs動畫.
     * @param view  需要播放動畫的元件
     */
    private void playBounceAnimation(View view) {
        // Scale goes from 30% up to 105%, back to 90% and settles at full size over 500 ms, both
        // axes together.
        ObjectAnimator animaX = ObjectAnimator.ofFloat(view, "scaleX", 0.3f, 1.05f, 0.9f, 1f);
        ObjectAnimator animaY = ObjectAnimator.ofFloat(view, "scaleY", 0.3f, 1.05f, 0.9f, 1f);
        AnimatorSet s = new AnimatorSet();
        s.setDuration(500);
        s.play(animaX).with(animaY);
        s.start();
    }

    /**
     * Static, so it holds no reference to the activity; it inflates through the application
     * instance.
     */
    private static class LatestFeaturePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            View view;
            try {
                LayoutInflater inflater = (LayoutInflater) FlyApp.getInstance()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflates without attaching so the page can be added to the pager explicitly on
                // the next lines.
                view = inflater.inflate(R.layout.latest_feature_item, collection, false);
                ((ImageView) view.findViewById(R.id.latest_feature_content)).setImageResource(pageImageIds[position]);
                collection.addView(view);
                return view;
            } catch (Exception e) {
                LogUtils.logException(e);
                return null;
            }
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            return pageImageIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view itself, as returned from instantiateItem.
            return view == object;
        }

    }
}
