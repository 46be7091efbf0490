/*
 * Shows a swipeable gallery of a coupon's pictures, taken from the ApiVoucherEvent in the
 * "coupon_item" extra. setupGallery inflates one page view and one indicator dot per picture URL,
 * loads only the first image up front and hands the pages to an ImagePagerAdapter.
 * GalleryPageChangeListener then keeps the arrows and dots in step with the current page and loads
 * a page's image when that page is selected. Any exception during setup is logged and the activity
 * finishes.
 */
package com.cysario.fly.compatibility.coupon;

import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.NavUtils;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.LogUtils;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.ui.adapter.ImagePagerAdapter;
import com.teldebex.e7plife.module.api.coupon.data.ApiVoucherEvent;

import java.util.ArrayList;

public class CouponGalleryActivity extends CouponBaseActivity {
	/*
	 * A-IntentData 
	 */
	String[] picUrls;		// 圖片來源	
	private ApiVoucherEvent voucherEvent;
	/*
	 * B-windget 
	 */
	private LinearLayout quantityLayout;//放點的layout 
	ViewPager viewPager; 				// 抓取圖片的 viewPager
	/**
	 * Reassigned to the image view of each page whose image gets loaded.
	 */
	ImageView mainImage;				// 預覽主圖
	ArrayList<View> pageViews;			// 連接 imageview 與viewpager 
	private ImageView dotView;			// 陣列view
	/**
	 * Parallel to picUrls: dots[i] marks page i, black when that page is selected and gray
	 * otherwise.
	 */
	ImageView[] dots; 					// 跟數字數量相同
    
	ImageButton leftArrow;
	ImageButton rightArrow;
    

	/*
	 * C-handler
	 */
	// Viewpager OnPageChangeListener
	private ViewPager.OnPageChangeListener pageChangeListener = new GalleryPageChangeListener(this);
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_gallery);
        
        try{
            
            // A missing coupon extra closes the activity before any view is bound.
            if(getIntent().getSerializableExtra("coupon_item") == null){
            	finish();
            }
            else{
            	voucherEvent = (ApiVoucherEvent)getIntent().getSerializableExtra("coupon_item");
            
	            picUrls = voucherEvent.getPicUrl();
	
		        setupActionBar();
		        bindViews();
		        setupGallery();
            }
            
        }catch(Exception ex){
        	LogUtils.logException(ex);
        	finish();
        }
    }
    
    private void setupActionBar(){
		ActionBar actionBar = getSupportActionBar();

		actionBar.setTitle(getString(R.string.title_coupon_image));
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            if (NavUtils.getParentActivityName(CouponGalleryActivity.this) != null) {
                Intent upIntent = NavUtils.getParentActivityIntent(CouponGalleryActivity.this);
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(CouponGalleryActivity.this, upIntent);
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
	private void bindViews() {
		viewPager = (ViewPager) findViewById(R.id.vpv_coupon_image);
		
		quantityLayout = (LinearLayout) findViewById(R.id.llv_coupon_image_quantity);
		
		leftArrow = (ImageButton) findViewById(R.id.imgbtn_left_arrow);
		rightArrow = (ImageButton) findViewById(R.id.imgbtn_right_arrow);
	}

	private void setupGallery() {// 初始化

		// 選取數字群體
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, leaving 2 px around each dot.
        lp.setMargins(2, 2, 2, 2);

        pageViews = new ArrayList<View>();
        dots = new ImageView[picUrls.length];
        
        // rightArrow 出現
        if(picUrls.length > 1){
        	rightArrow.setVisibility(View.VISIBLE);
        }
        

        for (int i = 0; i < picUrls.length; i++) {

        	// 讀取XML 取出圖片
			View v = this.getLayoutInflater().inflate(
            		R.layout.item_image_view, null);
            pageViews.add(v);

            // 初始化 mainImage
            if (i == 0) {
                mainImage = (ImageView) v.findViewById(R.id.imgItem);
            	new ImageLoader().loadUrl(CouponGalleryActivity.this, picUrls[i], mainImage, R.drawable.img_loading, false);
            }

            // 初始化 dotViews
            dotView = new ImageView(this);
            dotView.setLayoutParams(lp);
            dots[i] = dotView;
            // Page 0 starts selected, so its dot starts black and all others gray.
            dots[i].setBackgroundResource(((i == 0) ? R.drawable.black_dot : R.drawable.gray_dot));
            quantityLayout.addView(dots[i]);
        }

		ImagePagerAdapter pagerTabAdapter = new ImagePagerAdapter(this,viewPager, pageViews);

        // 抓取圖片來源 List<View>  
        viewPager.setAdapter(pagerTabAdapter);
        // The listener is attached only after this call, so selecting page 0 here triggers no
        // listener call.
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(pageChangeListener);

	}

	// Updates the arrows, the dots and the shown image when the page changes
	static class GalleryPageChangeListener
		implements ViewPager.OnPageChangeListener
	{
		final CouponGalleryActivity activity;

		GalleryPageChangeListener(CouponGalleryActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position)
		{
			// Example with 4 pages: position 0 hides the left arrow, position 3 hides the right
			// arrow, and positions 1 or 2 show both.
			int count = this.activity.viewPager.getAdapter().getCount();
			if (position == 0)
			{
				this.activity.leftArrow.setVisibility(View.GONE);
				this.activity.rightArrow.setVisibility(View.VISIBLE);
			}
			else if (position == count - 1)
			{
				this.activity.leftArrow.setVisibility(View.VISIBLE);
				this.activity.rightArrow.setVisibility(View.GONE);
			}
			else
			{
				this.activity.leftArrow.setVisibility(View.VISIBLE);
				this.activity.rightArrow.setVisibility(View.VISIBLE);
			}
			View view = this.activity.pageViews.get(position);
			// Repaints every dot, so only the selected page's dot is black.
			for (int dotIndex = 0; dotIndex < this.activity.dots.length; dotIndex++)
			{
				this.activity.dots[dotIndex].setBackgroundResource(position == dotIndex ? R.drawable.black_dot : R.drawable.gray_dot);
			}
			// The image is loaded only when the page view carries no tag. mainImage then points at
			// that page's image view.
			if (view.getTag() == null)
			{
				this.activity.mainImage = ((ImageView)view.findViewById(R.id.imgItem));
				new ImageLoader().loadUrl(this.activity, this.activity.picUrls[position], this.activity.mainImage, R.drawable.img_loading, false);
			}
		}

		/**
		 * Scroll progress and state changes need no handling; only the selected page drives the
		 * display.
		 */
		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels)
		{
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}
	}
}
