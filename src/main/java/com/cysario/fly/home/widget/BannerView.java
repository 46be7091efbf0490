/*
 * Shows a horizontally paged, auto-scrolling banner strip sized from the screen width, with a page
 * indicator, a loading image, a mask and a "show all" text. init reads the size attributes, sizes
 * the pager and mask, swaps the pager's scroller by reflection for a fixed 500 ms slide, and
 * builds the auto-scroll handler. setBannersData then builds a BannerInfinityAdapter and wires the
 * page, touch and click listeners. Auto-scroll pauses while the pager is dragged or settling and
 * resumes when it goes idle, unless a single-item list has disabled it. release() tears down the
 * adapter listener and the scroll handler for the rest of the instance's life.
 */
package com.cysario.fly.home.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.banner.BannerInfinityAdapter;
import com.cysario.fly.common.FilterPlaceholder;
import com.cysario.fly.deal.product.view.ViewPagerIndecatorView;
import com.cysario.fly.event.model.EventInfoDTO;
import com.cysario.fly.widget.AutoScrollHandler;
import com.cysario.fly.widget.FixedDurationScroller;
import com.teldebex.e7plife.R;

import java.lang.reflect.Field;
import java.util.List;

public class BannerView extends RelativeLayout {

    private final String TAG = getClass().getSimpleName();
    /**
     * Callbacks to the host. onAttached fires on every attach to a window. onBannerClick relays
     * the adapter's clicks. onShowAllClick fires from the show-all text, which is only made
     * visible for two or more banners.
     */
    public interface BannerActionListener {
        void onAttached();
        void onBannerClick(EventInfoDTO info, int position);
        void onShowAllClick();
    }

    private Context context;
    private AutoScrollHandler autoScroller;
    private BannerInfinityAdapter adapter;
    private FixedDurationScroller scroller;
    private ViewPagerIndecatorView indicator;
    private ViewPager pager;
    private TextView showAllText;
    private BannerActionListener bannerListener = null;
    /**
     * Logical banner index, not the pager's item index. It is set by setPosition, by a
     * non-negative position in setBannersData, or by the adapter's onPageChanged callback.
     */
    private int currentPosition = 0;
    private ImageView maskImage;
    private ImageView downloadingImage;
    /**
     * Top margin for the loading image, about half the pager height; it is also handed to every
     * adapter built in setBannersData.
     */
    private int downloadMarginTop;

    /**
     * True when the current data has at most one banner; while true, startAutoScroll does nothing.
     */
    private boolean autoScrollDisabled;

    private boolean fitHeight;

    private FilterPlaceholder touchController;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);

    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        // Styleable values are read by index: 1 is the width ratio, 0 is the height ratio and 2 is
        // the fit-height flag. A ratio of 0 counts as unset.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BannerView);
        float mBannerWidth = ta.getFloat(1, 0);
        float mBannerHeight = ta.getFloat(0, 0);
        fitHeight = ta.getBoolean(2, false);
        ta.recycle();

        inflate(context, R.layout.home_header_banners, this);
        pager = (ViewPager) findViewById(R.id.banner_view_pager);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pager.getLayoutParams();

        int finalHeight;
        // Height applies the width:height ratio to the screen width. For example, a 1080 px screen
        // with 16 and 9 gives 1080 / 16 * 9 = 607.5, truncated to 607. Without both ratios it
        // falls back to 320:178, which gives 600 for 1080 px.
        if (mBannerWidth > 0 && mBannerHeight > 0) {
            finalHeight = context.getResources().getDisplayMetrics().widthPixels;
            finalHeight = (int) (finalHeight / mBannerWidth * mBannerHeight);
        } else {
            finalHeight = context.getResources().getDisplayMetrics().widthPixels;
            finalHeight = (int) (finalHeight / 320f * 178);
        }


        params.height = finalHeight;

        pager.setLayoutParams(params);

        // Replace the pager's internal scroller to get a fixed scroll duration
        Field mScroller = null;
        try {
            // Looks up ViewPager's private field by name. If the lookup or assignment throws, the
            // exception is logged and the pager keeps its own scroller, so only the slide duration
            // is affected.
            mScroller = ViewPager.class.getDeclaredField("mScroller");

            mScroller.setAccessible(true);
            scroller = new FixedDurationScroller(pager.getContext(), new AccelerateInterpolator());
            scroller.setDuration(500);
            mScroller.set(pager, scroller);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // Auto-scroll interval of 4.1 s, given to the handler built around the pager.
        long duration = 4100L;
        autoScroller = new AutoScrollHandler(pager);
        autoScroller.setInterval(duration);

        showAllText = (TextView) findViewById(R.id.tv_showall);
        indicator = (ViewPagerIndecatorView) findViewById(R.id.latest_feature_ll_img_indicator);


        maskImage = (ImageView) findViewById(R.id.img_banner_mask);
        // The mask reuses the same LayoutParams object as the pager, so it gets the same computed
        // height, and any later change to params affects both views.
        maskImage.setLayoutParams(params);
        downloadingImage = (ImageView) findViewById(R.id.img_downloading);

        // About 49.4% of the pager height; for example, 600 * 0.49438202 = 296.6, truncated to 296
        // px.
        downloadMarginTop = (int) (params.height * 0.49438202f);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) downloadingImage.getLayoutParams();
        // With fitHeight the loading image is centred vertically and the computed margin is not
        // applied; in both cases it is centred horizontally.
        if (fitHeight) {
            params2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        } else {
            params2.setMargins(0, downloadMarginTop, 0, 0);
        }
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        downloadingImage.setLayoutParams(params2);
    }

    /**
     * INVISIBLE keeps the pager's computed height in the layout while only the loading image
     * shows.
     */
    public void showLoadingState() {
        if (pager != null) {
            pager.setVisibility(View.INVISIBLE);
            downloadingImage.setVisibility(VISIBLE);
            indicator.setVisibility(INVISIBLE);
            showAllText.setVisibility(GONE);
        }

    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Stops scrolling, detaches the adapter's listener, and drops both the adapter and the
     * handler. autoScroller is only created in init, so after this call startAutoScroll does
     * nothing on this instance.
     */
    public void release() {
        stopAutoScroll();
        if(adapter != null)
            adapter.clearListener();
        adapter = null;
        if (autoScroller != null) {
            autoScroller.release();
            autoScroller = null;
        }
    }

    public void stopAutoScroll() {
        if (autoScroller != null) {
            autoScroller.stop();
        }
    }

    public void startAutoScroll() {
        // Starts only when a handler exists, it is not already running, and the current data has
        // more than one banner.
        if (autoScroller != null && !autoScroller.isRunning() && !autoScrollDisabled) {
            autoScroller.start();
        }
    }

    public void setBannerListener(BannerActionListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    /**
     * The listener must be set before the view is attached, and it is notified again on every
     * re-attach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (bannerListener != null)
            bannerListener.onAttached();
    }

    /**
     * Returns false so the pager still receives every event and pages normally. Down and move
     * pause auto-scroll and up resumes it; when a touchController is present, these events toggle
     * that controller instead.
     */
    View.OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP: {

                    if (touchController != null) {
                        touchController.setEnabled(false);
                    } else {
                        startAutoScroll();
                    }
                    break;
                }
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE: {
                    if (touchController != null) {
                        touchController.setEnabled(true);
                    } else {
                        stopAutoScroll();
                    }
                    break;
                }
            }

            return false;
        }
    };

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // Stays -1 until the first scroll callback, which seeds it with that position so the first
        // settle is not counted as a change.
        int lastPage = -1;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            try {
                if (adapter == null)
                    return;
                if (lastPage == -1) {
                    lastPage = position;
                }
                int mover = position;
                // A zero pixel offset means the pager rests exactly on position. Only then, and
                // only when position differs from lastPage, are items shifted and the pager
                // updated. For example, settling from 1 to 2 triggers one shift, and later
                // zero-offset callbacks at 2 do nothing.
                if (positionOffsetPixels != 0) {
                    adapter.setCurrentPage(mover);
                } else {
                    adapter.setCurrentPage(mover);
                    if (lastPage != mover) {
                        lastPage = mover;
                        adapter.shiftItems();
                        adapter.update(pager);
                    }

                }
            } catch (Exception e) {
                // Adapter errors are logged here so they do not escape from the pager's scroll
                // callback.
                LogUtils.logException(e);
            }
        }

        @Override
        public void onPageSelected(int current) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Auto-scroll pauses whenever the pager moves and restarts once it is idle, still
            // subject to autoScrollDisabled.
            switch (state) {
                case 0: { // idle
                    startAutoScroll();
                    break;
                }
                case 1: // dragging
                case 2: { // settling
                    stopAutoScroll();
                    break;
                }
            }
        }
    };


    /**
     * Page changes update currentPosition and the indicator; clicks are forwarded only if a
     * bannerListener is set.
     */
    BannerInfinityAdapter.BannerListener bannerClickListener = new BannerInfinityAdapter.BannerListener() {
        @Override
        public void onPageChanged(int newPosition) {
            currentPosition = newPosition;
            indicator.setCurrentPage(newPosition);
        }

        @Override
        public void onBannerClick(EventInfoDTO dto, int position) {
            if (bannerListener != null)
                bannerListener.onBannerClick(dto, position);
        }
    };

    /**
     * dtoList must not be null, since its size is read first. A negative position keeps the
     * existing currentPosition, such as one stored earlier by setPosition.
     */
    public void setBannersData(List<EventInfoDTO> dtoList,int position) {
        if(position>=0) currentPosition=position;
        // An empty list leaves the pager invisible with the loading image shown and creates no
        // adapter, so any earlier adapter stays on the pager.
        if (dtoList.size() > 0) {
            pager.setVisibility(View.VISIBLE);
            downloadingImage.setVisibility(View.VISIBLE);

            if (dtoList.size() > 1) {
                showAllText.setVisibility(View.VISIBLE);
                showAllText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // There is no null check here, so a listener must be set before the
                        // show-all text can be clicked.
                        bannerListener.onShowAllClick();
                    }
                });
            } else {
                showAllText.setVisibility(View.GONE);
            }

        } else {
            pager.setVisibility(View.INVISIBLE);
            downloadingImage.setVisibility(View.VISIBLE);
            showAllText.setVisibility(View.GONE);
        }

        if (pager != null && dtoList.size() > 0) {
            // A fresh adapter is built on every call, starting from currentPosition and reusing
            // fitHeight and downloadMarginTop from init.
            adapter = new BannerInfinityAdapter(context,
                    bannerClickListener,
                    dtoList,
                    ImageView.ScaleType.FIT_XY,
                    BannerInfinityAdapter.Mode.Large, fitHeight, downloadMarginTop, currentPosition);
            pager.setAdapter(adapter);
            // Clearing first stops repeated calls from stacking duplicate page listeners on the
            // same pager.
            pager.clearOnPageChangeListeners();
            pager.addOnPageChangeListener(pageChangeListener);
            pager.setOnTouchListener(touchListener);
            pager.setCurrentItem(1);

            if (indicator != null && adapter != null) {


                indicator.setIndicatorMargin(getResources().getDimensionPixelSize(R.dimen.space4));
                indicator.setPageResource(R.drawable.bg_pager_indicator_red);
                indicator.setTotalPage(dtoList.size());
                indicator.setCurrentPage(currentPosition);
            }

            // One banner disables auto-scroll and hides the indicator; two or more re-enable it
            // and start scrolling if the handler is not already running.
            if (dtoList == null || dtoList.size() <= 1) {
                autoScrollDisabled = true;
                indicator.setVisibility(View.INVISIBLE);
                stopAutoScroll();
            } else {
                autoScrollDisabled = false;
                startAutoScroll();
                indicator.setVisibility(View.VISIBLE);

            }
        }
    }

    public void setViewPagerOnTouchController(FilterPlaceholder controller) {
    }

    /**
     * Always records the position, so a call made before data arrives takes effect when
     * setBannersData later gets a negative position. When an adapter exists, it also moves the
     * pager and the indicator.
     */
    public void setPosition(int position){
        currentPosition = position;
        if(adapter!=null && pager!=null){
            currentPosition = position;
            adapter.goToPage(position,pager);
            indicator.setCurrentPage(position);
        }
    }
}
