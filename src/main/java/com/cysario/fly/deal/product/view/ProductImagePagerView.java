/*
 * Wraps a ViewPager of image URLs with a page counter, a flag icon and timed auto-scrolling.
 * initViews sizes the pager to the screen width and creates an AutoScrollHandler. setProductImages
 * installs the adapter plus page-change and touch listeners, which pause auto-scroll while the
 * user interacts and resume it when the pager comes to rest. Attaching to a window starts
 * auto-scroll, and detaching stops and releases it.
 */
package com.cysario.fly.deal.product.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.product.productcontent.ImageUrlPagerAdapter;
import com.cysario.fly.widget.AutoScrollHandler;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class ProductImagePagerView extends RelativeLayout{
    private ViewPager viewPager;
    private TextView pageText;
    private ImageView flagView;
    private Context context;
    private AutoScrollHandler autoScroll;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public ProductImagePagerView(Context context) {
        this(context,null);
    }

    public ProductImagePagerView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public ProductImagePagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context){
        inflate(context,R.layout.product_imagepager_view,this);
        this.context = context;
        flagView=(ImageView)findViewById(R.id.ivFlag24h);
        viewPager = (ViewPager) findViewById(R.id.vpv_coupon_image);
        pageText = (TextView) findViewById(R.id.txt_img_page_and_count);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)viewPager.getLayoutParams();

        // Height keeps a 267:480 ratio to the screen width. On a 1080-pixel-wide screen that is
        // 267 * 2.25 = 600.75, truncated to 600.
        lp.height=(int)((267f)*((float)this.context.getResources().getDisplayMetrics().widthPixels/480f));
        viewPager.setLayoutParams(lp);
        autoScroll = new AutoScrollHandler(viewPager);
    }

    /**
     * index is 1-based. With one page or none, the text is left untouched. With 3 pages, selecting
     * page 0 shows "1/3".
     */
    private void updatePageText(int index, int count){
        if(pageText != null && count > 1){
            String txt = index + "/" + count;
            pageText.setText(txt);
        }
    }

    public void stopAutoScroll(){
        if(autoScroll != null){
            autoScroll.stop();
        }
    }

    /**
     * Requires an adapter with more than one page, so nothing starts before setProductImages has
     * run or when there is a single image.
     */
    public void startAutoScroll(){
        if(autoScroll != null
                && viewPager.getAdapter() != null
                && viewPager.getAdapter().getCount() > 1){
            autoScroll.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
    }

    /**
     * After release, autoScroll stays null, so every later start or stop call does nothing.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();
        if(autoScroll != null){
            autoScroll.release();
            autoScroll = null;
        }
    }

    public void setFlagShowing(boolean isShowing){
        flagView.setVisibility(isShowing==true?VISIBLE:GONE);
    }

    /**
     * A null list returns early and keeps whatever adapter was set before. Any exception while
     * binding is logged and swallowed, which can leave the pager only partly configured.
     */
    public void setProductImages(ArrayList<String> imagePaths){
        if (imagePaths == null){
            return;
        }

        try{
            final int count = imagePaths.size();
            ImageUrlPagerAdapter pagerAdapter = new ImageUrlPagerAdapter(getContext(),imagePaths);

            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(0);

            // Removes the listener from an earlier call, so repeated binds do not stack listeners
            // that hold stale page counts.
            if(pageChangeListener != null){
                viewPager.removeOnPageChangeListener(pageChangeListener);
            }
            // count is captured for this call's list. onPageSelected adds 1 because ViewPager
            // pages are 0-based.
            pageChangeListener = new ViewPager.SimpleOnPageChangeListener(){

                @Override
                public void onPageSelected(int i) {
                    updatePageText(i + 1,count);
                    stopAutoScroll();
                }

                // Dragging or settling pauses auto-scroll and returning to idle resumes it. This
                // also undoes the stop from onPageSelected once a page change has finished.
                @Override
                public void onPageScrollStateChanged(int i) {
                    switch(i){
                        case ViewPager.SCROLL_STATE_DRAGGING:
                        case ViewPager.SCROLL_STATE_SETTLING:
                            stopAutoScroll();
                            break;
                        case ViewPager.SCROLL_STATE_IDLE:
                            startAutoScroll();
                            break;
                        default:
                            break;
                    }
                }
            };
            viewPager.addOnPageChangeListener(pageChangeListener);

            // Down and move stop auto-scroll and ask the parent not to intercept, so an enclosing
            // scroller does not take the swipe. Up releases that hold and restarts auto-scroll.
            // Returning false lets the ViewPager still handle every event itself.
            viewPager.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            startAutoScroll();
                            getParent().requestDisallowInterceptTouchEvent(false);
                            view.performClick();
                            break;
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            stopAutoScroll();
                            getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                    }
                    return false;
                }
            });

            startAutoScroll();
            // Shows "1/n" for the first page right away, before any page-change callback fires.
            updatePageText(viewPager.getCurrentItem() + 1, pagerAdapter.getCount());
        }catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Square mode makes the height equal the screen width (480/480). Otherwise it restores the
     * 267:480 ratio used at construction.
     */
    public void setSquareMode(boolean isSquareMode){
        RelativeLayout.LayoutParams lp  = null;
        if(isSquareMode) {
            lp = (RelativeLayout.LayoutParams)viewPager.getLayoutParams();
            lp.height=(int)((480f)*((float) this.context.getResources().getDisplayMetrics().widthPixels/480f));

        } else {
            lp = (RelativeLayout.LayoutParams)viewPager.getLayoutParams();
            lp.height=(int)((267f)*((float) this.context.getResources().getDisplayMetrics().widthPixels/480f));
        }
        viewPager.setLayoutParams(lp);
    }
}
