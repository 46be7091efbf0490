/*
 * Shows one or more coupons as swipeable pages, each with item name, store number, sequence and
 * coupon codes, a QR code, and a mask when the coupon cannot be used. onCreate reads the coupon
 * list and SMS flag, then initViews inflates the pager container and sizes the dot array, and
 * buildPages inflates one page per coupon, fills only the first one and adds one indicator dot per
 * page. When the user swipes, pageChangeListener recolours the dots and fills the newly selected
 * page, building its QR code through QrCodeTask. initViews must run before buildPages, which
 * writes into dots and adds to dotsContainer.
 */
package com.cysario.fly.compatibility.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.core.app.NavUtils;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import com.cysario.fly.BaseActivity;
import com.cysario.fly.app.utility.AppInfo;
import com.cysario.fly.app.utility.AppLog;
import com.cysario.fly.app.utility.BarcodeUtil;
import com.teldebex.e7plife.R;
import com.cysario.fly.order.model.OrderEnums.CouponUsedType;
import com.teldebex.e7plife.ui.adapter.ImagePagerAdapter;
import com.teldebex.e7plife.module.api.orders.CouponData;

import java.util.ArrayList;

public class OrderCouponCodeActivity extends BaseActivity {

	// ==============================
	// ui controls
	// ==============================
	RelativeLayout maskLayout;
	/**
	 * Together with maskLayout, points at the first page's mask after buildPages and is reassigned
	 * to each page filled later in onPageSelected.
	 */
	TextView maskText;

	private ViewGroup pageContainer;
	private ViewGroup dotsContainer;
	private ViewPager pager;

	private LinearLayout numberLayout;
	private LinearLayout codeLayout;
	private LinearLayout customCodeLayout;
	private TextView codeView;
	private TextView seqView;
	private TextView customCodeView;

	private ImageView dotView;
	private ImageView rightArrow;
	private ImageView qrCodeView;

	/**
	 * One indicator per coupon, in the same order as pageViews, so index i marks page i.
	 */
	ImageView[] dots;

	private TextView dealNameView;
	private TextView storeNoView;
	private TextView noticeView;

	// ==============================
	// objects and variables
	// ==============================
	ArrayList<CouponData> coupons;
	/**
	 * Read from the intent with a default of true; pages show the notice view only when it is
	 * false.
	 */
	boolean isSms;
	/**
	 * One inflated page per coupon, indexed like coupons; the pager adapter and onPageSelected
	 * both read from it.
	 */
	ArrayList<View> pageViews;

	// ==============================
	// life cycle implementation
	// ==============================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupActionBar();

		if (getIntent().getSerializableExtra("orders_coupon_data") == null) {
			// Without the extra the activity finishes, and the else keeps initViews and buildPages
			// from running with a null list; setupActionBar has already run either way.
			finish();
		} else {
			coupons = (ArrayList<CouponData>) getIntent().getSerializableExtra("orders_coupon_data");
			isSms = getIntent().getBooleanExtra("orders_coupon_is_sms", true);

			initViews();
			buildPages();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppInfo.onActivityResumed(this);
	}

	@Override
	protected void onPause() {
		AppInfo.onActivityPaused(this);
		super.onPause();
	}

	// ==============================
	// ui implementation
	// ==============================
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("");
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	public void initViews() {
		// Inflated without a parent and not yet shown; buildPages passes it to setContentView once
		// all pages and dots are built.
		pageContainer = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_orders_coupon_code, null);
		// android.support.v4.view.ViewPager
		pager = (ViewPager) pageContainer.findViewById(R.id.vpl_coupon_code);
		
		// container for circular icon page indicator
		dotsContainer = (ViewGroup) pageContainer.findViewById(R.id.llv_orders_coupon_code_quantity);
		// icon to indicate which number is the current page	
		dots = new ImageView[coupons.size()];

	}

	private void buildPages() {
		try {
			// An exception anywhere below is only logged; if it happens before setContentView, the
			// container is never set as the content view.
			pageViews = new ArrayList<View>();

			// add circular icon to indicate current page No.

			LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Each dot gets a 2-pixel margin on every side, so neighbouring dots sit 4 pixels
			// apart.
			imgParams.setMargins(2, 2, 2, 2);

			// build all the pages
			for (int i = 0; i < coupons.size(); i++) {
				View page = getLayoutInflater().inflate(R.layout.item_orders_coupon_code, null);
				pageViews.add(page);
	
				// the first page is filled right away, the others when they are selected
				if (i == 0) {

					// Page 0 only shows its right arrow, and only when there is a second coupon to
					// swipe to.
					rightArrow = (ImageView) page.findViewById(R.id.img_orders_coupon_code_right_arrow);
					if (coupons.size() > 1)
						rightArrow.setVisibility(View.VISIBLE);

					maskLayout = (RelativeLayout) page.findViewById(R.id.rlv_orders_coupon_code_mask);
					maskText = (TextView) page.findViewById(R.id.txt_orders_coupon_code_mask);

					// Any used type other than CanUsed covers the page with the mask, whose text
					// is the coupon's own description of its state.
					if (coupons.get(i).getCouponUsedType().equals(CouponUsedType.CanUsed)) {
						maskLayout.setVisibility(View.GONE);
					} else {
						maskLayout.setVisibility(View.VISIBLE);
						maskText.setText(coupons.get(i).getCouponUsedTypeDesc());
					}

					dealNameView = (TextView) page.findViewById(R.id.txt_orders_coupon_code_deal_name);
					// Only the literal "&nbsp" is replaced, e.g. "A&nbspB" becomes "A B".
					dealNameView.setText(coupons.get(i).getItemName().replace("&nbsp", " "));

					storeNoView = (TextView) page.findViewById(R.id.txt_orders_coupon_code_no);
					storeNoView.setText(coupons.get(i).getStoreSeq());

					if (!isSms) {
						noticeView = (TextView) page.findViewById(R.id.txt_order_coupon_code_notice);
						noticeView.setVisibility(View.VISIBLE);
					}
					
					// get coupon serial number or barcode if needed
					numberLayout = (LinearLayout) page.findViewById(R.id.llv_orders_coupon_code_number);
					seqView = (TextView) page.findViewById(R.id.txt_orders_coupon_code_seq);

					codeLayout = (LinearLayout) page.findViewById(R.id.llv_orders_coupon_code_code);
					codeView = (TextView) page.findViewById(R.id.txt_orders_coupon_code_code);

					customCodeLayout = (LinearLayout) page.findViewById(R.id.llv_orders_coupon_custom_code);
					customCodeView = (TextView) page.findViewById(R.id.txt_orders_coupon_custom_code);

					// sequence number equal to coupon code: show it as a single custom code
					if (coupons.get(i).getSequenceNumber().equals(coupons.get(i).getCouponCode())) {
						// When sequence number and coupon code are the same string, e.g. both
						// ABC123, only the custom code row is shown; otherwise the sequence and
						// code rows are shown and the custom row is hidden.
						numberLayout.setVisibility(View.GONE);
						codeLayout.setVisibility(View.GONE);
						customCodeView.setText(coupons.get(i).getSequenceNumber());
					}
					else {
						customCodeLayout.setVisibility(View.GONE);
						seqView.setText(coupons.get(i).getSequenceNumber());
						codeView.setText(coupons.get(i).getCouponCode());
					}

					qrCodeView = (ImageView) page.findViewById(R.id.img_orders_coupon_code_qrcode);
					// The QR content joins sequence number and coupon code with a hyphen, e.g. 001
					// and XYZ give 001-XYZ; page 0 builds it here synchronously at size 300, while
					// later pages use QrCodeTask.
					Bitmap qrCodeImage = BarcodeUtil.createQrCode(coupons.get(i).getSequenceNumber() + "-" + coupons.get(i).getCouponCode(), 300);
					qrCodeView.setImageBitmap(qrCodeImage);
					qrCodeView.setVisibility(View.VISIBLE);
				}

				// A new ImageView is created for every page, so after the loop dotView refers to
				// the last dot.
				dotView = new ImageView(this);
				dotView.setLayoutParams(imgParams);
				dots[i] = dotView;
				// indicate first page is current page
				if (i == 0) {
					// White marks the current page and gray the others, matching the recolouring
					// in onPageSelected.
					dots[i].setBackgroundResource(R.drawable.white_dot);
				} else {
					dots[i].setBackgroundResource(R.drawable.gray_dot);
				}
				dotsContainer.addView(dots[i]);
			}

			setContentView(pageContainer);

			// fill the page and paganate
			ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(this, pager, pageViews);
			// The adapter gets the same pageViews list that onPageSelected later fills, keeping
			// pages and coupons index-aligned.
			pager.setAdapter(pagerAdapter);
			pager.setCurrentItem(0);
			// setCurrentItem(0) runs before the listener is attached, so page 0, already filled
			// above, does not pass through onPageSelected at start.
			pager.setOnPageChangeListener(pageChangeListener);

		} catch (Exception e) {
			AppLog.log(e);
		}
	}

	// ==============================
	// utility
	// ==============================
	// for page change behavior
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			try {
				// position is also the index into coupons, because pageViews was built in coupon
				// order.
				View page = pageViews.get(position);
				for (int i = 0; i < dots.length; i++) {
					// Every dot is reset on each selection; only dots[position] turns white.
					dots[i].setBackgroundResource(position == i ? R.drawable.white_dot : R.drawable.gray_dot);
				}

				// set arrow and disable page
				if (page.getTag() == null) {

					// Pages are filled only while their tag is null; nothing in this class sets a
					// tag, so a page is filled again each time it is selected, page 0 included.
					ImageView rightArrow = (ImageView) page.findViewById(R.id.img_orders_coupon_code_right_arrow);
					ImageView leftArrow = (ImageView) page.findViewById(R.id.img_orders_coupon_code_left_arrow);

					// For 3 coupons, position 0 shows only the right arrow, 1 shows both and 2
					// only the left; a single coupon at position 0 would match the last-page
					// branch and show only the left arrow.
					if (position == 0 && coupons.size() > 1) {
						leftArrow.setVisibility(View.GONE);
						rightArrow.setVisibility(View.VISIBLE);

					} else if (position == coupons.size() - 1) {
						leftArrow.setVisibility(View.VISIBLE);
						rightArrow.setVisibility(View.GONE);
					} else {
						leftArrow.setVisibility(View.VISIBLE);
						rightArrow.setVisibility(View.VISIBLE);
					}

					// Reassigns the shared mask fields to this page, so after a swipe they no
					// longer point at page 0's mask.
					maskLayout = (RelativeLayout) page.findViewById(R.id.rlv_orders_coupon_code_mask);
					maskText = (TextView) page.findViewById(R.id.txt_orders_coupon_code_mask);

					if (coupons.get(position).getCouponUsedType().equals(CouponUsedType.CanUsed)) {
						maskLayout.setVisibility(View.GONE);
					} else {
						maskLayout.setVisibility(View.VISIBLE);
						maskText.setText(coupons.get(position).getCouponUsedTypeDesc());
					}

					TextView dealName = (TextView) page.findViewById(R.id.txt_orders_coupon_code_deal_name);

					TextView storeNoView = (TextView) page.findViewById(R.id.txt_orders_coupon_code_no);
					LinearLayout numberLayout = (LinearLayout) page.findViewById(R.id.llv_orders_coupon_code_number);
					TextView serialView = (TextView) page.findViewById(R.id.txt_orders_coupon_code_seq);

					LinearLayout codeLayout = (LinearLayout) page.findViewById(R.id.llv_orders_coupon_code_code);
					TextView codeView = (TextView) page.findViewById(R.id.txt_orders_coupon_code_code);

					LinearLayout customCodeLayout = (LinearLayout) page.findViewById(R.id.llv_orders_coupon_custom_code);
					TextView customCodeView = (TextView) page.findViewById(R.id.txt_orders_coupon_custom_code);

					// Same text handling as page 0 in buildPages: only the literal &nbsp is
					// replaced by a space.
					dealName.setText(coupons.get(position).getItemName().replace("&nbsp", " "));
					storeNoView.setText(coupons.get(position).getStoreSeq());

					if (!isSms) {
						TextView notice = (TextView) page.findViewById(R.id.txt_order_coupon_code_notice);
						notice.setVisibility(View.VISIBLE);
					}

					if (coupons.get(position).getSequenceNumber().equals(coupons.get(position).getCouponCode())) {
						numberLayout.setVisibility(View.GONE);
						codeLayout.setVisibility(View.GONE);
						customCodeView.setText(coupons.get(position).getSequenceNumber());
					} else {
						customCodeLayout.setVisibility(View.GONE);
						serialView.setText(coupons.get(position).getSequenceNumber());
						codeView.setText(coupons.get(position).getCouponCode());
					}

					// create a QRCode image
					ImageView qrCodeView = (ImageView) page.findViewById(R.id.img_orders_coupon_code_qrcode);
					// Same sequence-hyphen-code format as page 0; QrCodeTask receives the image
					// view and this content and is started with execute.
					final String content = coupons.get(position).getSequenceNumber() + "-" + coupons.get(position).getCouponCode();

					new QrCodeTask(OrderCouponCodeActivity.this, qrCodeView, content).execute();
				}
			} catch (Exception e) {
				// Errors for one page are only logged; the dots have already been updated, so the
				// selected page may be left partly filled.
				AppLog.log(e);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	// ==============================
	// Event handlings
	// ==============================
	// for header button click
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
	    switch (item.getItemId()) {

	    	case android.R.id.home:
	    		// Up navigation happens only when a parent activity is declared; the flags reuse
	    		// an existing parent instance, and the home item returns true either way.
	    		if (NavUtils.getParentActivityName(this) != null) {
	    			Intent upIntent = NavUtils.getParentActivityIntent(this);
	    			upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    			NavUtils.navigateUpTo(this, upIntent);
	    		}
	    		break;
	    	default:
				result = super.onOptionsItemSelected(item);
	    }
	    return result;
	}

}
