/*
 * Shows each selected coupon as its own QR page in a horizontal, paged list, and keeps the back
 * label, edge shadows and home button in step with the page on screen. newInstance stores a
 * CouponDataDTO in the arguments, and lazy getters read it back and cache it. onCreateView sets up
 * the list and finds the controls; onViewCreated binds the adapter and both listeners. The
 * adapter's next/previous callbacks and the pager's page-change callback all end in
 * updatePageControls, while the home button opens HomeActivity and the back label returns to the
 * previous screen.
 */
package com.cysario.fly.order.ordercontent.couponcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.home.HomeActivity;
import com.cysario.fly.order.model.OrderDTO;
import com.cysario.fly.order.ordercontent.model.CouponDataDTO;
import com.cysario.fly.widget.PagerRecyclerView;

import java.util.ArrayList;

public class CouponMultiQrFragment extends ProgressFragment implements ResultListener {
	private CouponDataDTO couponData;
	private PagerRecyclerView pagerView;
	private TextView backLabel;
	private ArrayList<OrderDTO> selectedCoupons;
	private ImageView shadowLeft;
	private ImageView shadowRight;
	private Button backHomeButton;
	private LinearLayoutManager layoutManager;
	
	/**
	 * Reads the "coupon_data" argument on first use and caches it, so later calls return the same
	 * object; it relies on newInstance having stored that key.
	 */
	private CouponDataDTO getCouponData() {
		if (this.couponData == null) {
			this.couponData = (CouponDataDTO) getArguments().getSerializable("coupon_data");
		}
		return this.couponData;
	}
	
	/**
	 * Number of coupon pages; the last page index is this value minus one.
	 */
	private int getSelectCount2() {
		return getCouponData().getSelectCount();
	}
	/**
	 * Cached on the first call; onViewCreated also assigns the field from this result.
	 */
	private ArrayList<OrderDTO> getSelectedCoupons() {
        if (this.selectedCoupons == null) {
            this.selectedCoupons = getCouponData().getSelectedCouponList();
        }
        return this.selectedCoupons;
	}
	/**
	 * Writes into the Bundle from getArguments instead of calling setArguments, so it relies on
	 * getArguments already returning a non-null Bundle here.
	 */
	public static CouponMultiQrFragment newInstance(CouponDataDTO couponData, int theme) {
		CouponMultiQrFragment f = new CouponMultiQrFragment();
		f.setPageTheme(theme);
		Bundle args = f.getArguments();
		args.putSerializable("coupon_data", couponData);
		return f;
	}
	
	/**
	 * Updates the controls at once with the target position instead of waiting for the animated
	 * scroll to settle; onPageChanging updates them again as the pager reports pages.
	 */
	private void scrollToPage(RecyclerView recyclerView, int position) {
	    try {
            recyclerView.smoothScrollToPosition(position);
            updatePageControls(position);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
	}
	/**
	 * The back label shows only on page 0; the shadows and home button show only on the last page.
	 * With selectCount 3, position 0 shows the back label and hides the button, and position 2
	 * hides the label and shows the shadows and button. With selectCount 1, page 0 is both first
	 * and last, so everything shows. Only backLabel is null-checked; a null shadow or button ends
	 * in the catch with the remaining steps skipped.
	 */
	private void updatePageControls(int position) {
	    try {
	        if (backLabel != null) {
	            backLabel.setVisibility(position == 0 ?  View.VISIBLE: View.GONE);
	        }
            if (position == this.getSelectCount2() - 1) {
                this.shadowLeft.setVisibility(View.VISIBLE);
                this.shadowRight.setVisibility(View.VISIBLE);
                this.backHomeButton.setVisibility(View.VISIBLE);
            } else {
                this.shadowLeft.setVisibility(View.GONE);
                this.shadowRight.setVisibility(View.GONE);
                this.backHomeButton.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Navigation is enabled only when the host is a FlyBaseNavigationActivity.
		if (getActivity() instanceof com.cysario.fly.FlyBaseNavigationActivity) ((com.cysario.fly.FlyBaseNavigationActivity) getActivity()).setNavEnabled(true);
		View rootView = inflater.inflate(com.teldebex.e7plife.R.layout.order_code_coupon_multi_qrcode_fragment, container, false);
		setRootView(rootView);
		
		try {
            backLabel = (TextView) this.findCachedView(com.teldebex.e7plife.R.id.tvBack);
            pagerView = (PagerRecyclerView) this.findCachedView(com.teldebex.e7plife.R.id.rvFMCoffeeUsecode);
            // A horizontal LinearLayoutManager, clipToPadding false and equal side padding let the
            // neighbouring pages show inside the padding.
            pagerView.setHasFixedSize(true);
            pagerView.setItemAnimator(new DefaultItemAnimator());
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            pagerView.setLayoutManager(layoutManager);
            pagerView.setClipToPadding(false);
            int padding = getResources().getDimensionPixelSize(com.teldebex.e7plife.R.dimen.pager_clip);
            pagerView.setPadding(padding, 0, padding, 0);


            shadowLeft = (ImageView) this.findCachedView(com.teldebex.e7plife.R.id.ivShadow1);
            shadowRight = (ImageView) this.findCachedView(com.teldebex.e7plife.R.id.ivShadow2);
            backHomeButton = (Button) this.findCachedView(com.teldebex.e7plife.R.id.btnBackHome);
            // If any lookup above throws, the later fields stay null; onViewCreated and
            // updatePageControls then fail inside their own catch blocks.
            backHomeButton.setOnClickListener(backHomeListener);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    try {
            // Records an analytics event, then calls goBack even if tracking throws.
            backLabel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        AnalyticsTracker.sendEventNoParams("全家寄杯立即使用", "點擊重選數量");
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                    goBack();
                }
            });
            selectedCoupons = this.getSelectedCoupons();
            // Every page shares the first coupon's item name; an empty list throws here, and the
            // catch leaves the pager without an adapter.
            String itemName = selectedCoupons.get(0).getItemName();
            MultiQrcodeAdapter adapter = new MultiQrcodeAdapter(itemName,  this.getCouponData().getCouponType());

            adapter.setItems(this.selectedCoupons);
            adapter.setListener(pageNavigationListener);

            pagerView.setAdapter(adapter);
            pagerView.setPagerMode(true);
            pagerView.setListener(pageChangeListener);
            // Sets the controls for the starting page before any scrolling happens.
            updatePageControls(0);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Runs after super so the host activity is in place before the action bar is hidden.
            getActionBarCompat().hide();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
            AnalyticsTracker.sendAppView("全家寄杯立即使用");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
	}

	/**
	 * Opens HomeActivity and finishes the current activity, so Back does not return to this
	 * screen.
	 */
	private View.OnClickListener backHomeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            try {
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                startActivity(intent);
                getActivity().finish();
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
		}
	};

	/**
	 * Positions are clamped: onNext does nothing on the last page, and onPrevious does nothing on
	 * page 0. With selectCount 3, onNext(1) scrolls to 2 and onNext(2) is ignored.
	 */
	MultiQrcodeAdapter.OnCouponNavigateListener pageNavigationListener = new MultiQrcodeAdapter.OnCouponNavigateListener() {
		@Override
		public void onNext(int position) {
            try {
                if (position < getSelectCount2() - 1) {
                    scrollToPage(pagerView, position + 1);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
		}

		@Override
		public void onPrevious(int position) {
		    if (position > 0) {
                try {
                    scrollToPage(pagerView, position - 1);
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }
		}
	};

	/**
	 * Only onPageChanging acts; the next/previous hooks are left empty, so the controls follow the
	 * page reported while scrolling.
	 */
	PagerRecyclerView.OnPageChangeListener pageChangeListener = new PagerRecyclerView.OnPageChangeListener() {
		@Override
		public void onPageNext(PagerRecyclerView view, int page, boolean isBottom) {

		}

		@Override
		public void onPageChanging(PagerRecyclerView view, int currentPage) {
            try {
                updatePageControls(currentPage);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
		}

		@Override
		public void onPagePrevious(PagerRecyclerView view, int page, boolean isTop) {

		}
	};
	/**
	 * Hands off to the activity's back handling; the back label uses this.
	 */
	public void goBack() {
	    try {
            this.getActivity().onBackPressed();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
	}

}
