/*
 * Shows a coupon's pictures as a swipeable gallery with arrow buttons and a row of dot indicators.
 * The coupon arrives as a serializable argument, and onCreate copies its non-empty picture URLs
 * into picUrls. onCreateView then inflates the layout, binds the views and builds one pager page
 * and one dot per URL, so picUrls must be filled before the view is created. Only the first page's
 * image is loaded up front. PageChangeListener reads this fragment's package-visible fields
 * directly; it updates the arrows and dots and loads each other page's image when that page is
 * selected.
 */
package com.cysario.fly.deal.coupondetail;

import android.app.Activity;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.deal.coupondetail.model.CouponDetailDTO;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.util.adapter.CouponCodePagerAdapter;

import java.util.ArrayList;

public class CouponGalleryFragment extends BaseFragment {

	/**
	 * The package-visible fields below are shared with PageChangeListener, which reads and updates
	 * them on every page selection.
	 */
	ArrayList<View> pageViews;
	ImageView mainImage;
	ViewPager viewPager;
	ImageButton leftArrow;
	ImageButton rightArrow;
	/**
	 * Holds one indicator per picture, indexed like pageViews and picUrls, so index i in each of
	 * them refers to the same picture.
	 */
	ImageView[] dots;
	ArrayList<String> picUrls = new ArrayList<String>();

	private LinearLayout indicatorLayout;
	private Activity activity;
	private CouponDetailDTO couponDetail;
	private ImageView spacerImage;
	/**
	 * Created together with this fragment and attached to the pager only at the end of
	 * setupViewPager.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener(this);

	public static CouponGalleryFragment newInstance(CouponDetailDTO couponDetail) {
		CouponGalleryFragment frag = new CouponGalleryFragment();
		Bundle bundle = new Bundle();
		// The coupon is stored under the "DATA" key, which onCreate reads back as a Serializable.
		bundle.putSerializable("DATA", couponDetail);
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.couponDetail = (CouponDetailDTO) this.getArguments().get("DATA");
		if (this.couponDetail == null) {
			// Without coupon data the fragment removes itself from the back stack, and it skips
			// both filling picUrls and setting up the action bar.
			this.getActivity().getSupportFragmentManager().popBackStack();
		} else {
			// getPicUrl strips empty strings first, so picUrls holds only non-empty URLs; for
			// ["a", "", "b"] it gets two entries.
			for (String url : this.couponDetail.getPicUrl()) {
				this.picUrls.add(url);
			}
			this.setupActionBar();
		}

	}

	private void setupActionBar() {
		// The host must be an AppCompatActivity with a support action bar for this cast and the
		// calls below to work.
		ActionBar actionBar = ((AppCompatActivity) this.getActivity()).getSupportActionBar();
		actionBar.setTitle(this.getString(R.string.title_coupon_image));
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.activity_coupon_gallery, container, false);
		this.bindViews(view);
		// bindViews must run first, since setupViewPager writes into viewPager, indicatorLayout
		// and rightArrow.
		this.setupViewPager();
		return view;
	}

	private void bindViews(View view) {
		this.viewPager = (ViewPager) view.findViewById(R.id.vpv_coupon_image);
		this.indicatorLayout = (LinearLayout) view.findViewById(R.id.llv_coupon_image_quantity);
		this.leftArrow = (ImageButton) view.findViewById(R.id.imgbtn_left_arrow);
		this.rightArrow = (ImageButton) view.findViewById(R.id.imgbtn_right_arrow);
	}

	private void setupViewPager() {

		// layout params with margins for the indicators
		LinearLayout.LayoutParams spacerIndicatorLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		spacerIndicatorLayoutParams.setMargins(2, 2, 2, 2);

		// make pageViews layout, and fill it with image component
		this.pageViews = new ArrayList<View>();

		// one dot indicator per image
		this.dots = new ImageView[this.picUrls.size()];

		// The right arrow is shown only when there is a next page to move to; for a single picture
		// it keeps its layout visibility.
		if (this.picUrls.size() > 1) {
			this.rightArrow.setVisibility(View.VISIBLE);
		}

		// let view page instance able to download and set dynamically
		for (int i = 0; i < this.picUrls.size(); i++) {
			// get view page layout and image component
			View viewPagerLayout = activity.getLayoutInflater().inflate(R.layout.item_image_view, null);
			this.pageViews.add(viewPagerLayout);

			// for main image to display, using the first image download
			// directly
			if (i == 0) {
				// Only page 0 loads here, because the listener is attached after setCurrentItem(0)
				// and so is not called for the first page at setup; other pages load in
				// PageChangeListener.
				this.mainImage = (ImageView) viewPagerLayout.findViewById(R.id.imgItem);
				new ImageLoader().loadImage(this.getActivity(), picUrls.get(i), this.mainImage, R.drawable.img_loading,
						false);
			}

			// spacer image, not added to the indicator layout
			this.spacerImage = new ImageView(this.activity);
			this.spacerImage.setLayoutParams(spacerIndicatorLayoutParams);

			// create a instance of indicator, and set margin and its
			// background's image
			this.dots[i] = new ImageView(this.getActivity());
			this.dots[i].setLayoutParams(spacerIndicatorLayoutParams);
			// Page 0 starts selected, so its dot is black and the rest are gray; for three
			// pictures the dots read black, gray, gray.
			this.dots[i].setBackgroundResource((i == 0) ? R.drawable.black_dot : R.drawable.gray_dot);

			// add created indicator object to parent's indicatorLayout
			this.indicatorLayout.addView(this.dots[i]);
		}

		// create the pager adapter and attach it
		CouponCodePagerAdapter pagerAdapter = new CouponCodePagerAdapter(activity, this.viewPager, this.pageViews);
		this.viewPager.setAdapter(pagerAdapter);
		this.viewPager.setCurrentItem(0);
		// Attached only after the initial item is set, so the listener's arrow and loading logic
		// runs only on later page selections.
		this.viewPager.setOnPageChangeListener(this.pageChangeListener);

	}

}
