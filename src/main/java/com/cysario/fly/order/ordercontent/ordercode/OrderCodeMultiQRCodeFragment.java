/*
 * Shows the selected coupons one per page in a horizontally scrolling PagerRecyclerView, fed by a
 * CouponQRPagerAdapter built from the CouponDataDTO in the arguments. onCreateView binds the views
 * and configures the pager. onViewCreated then attaches the adapter and listeners, so the views
 * must exist before it runs. Previous and next taps from the adapter, and page selections from the
 * pager, all end in updateButtons. The page bound comes from the coupon data's select count, while
 * the pages themselves come from its selected coupon list.
 */
package com.cysario.fly.order.ordercontent.ordercode;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.home.HomeActivity;
import com.cysario.fly.order.model.OrderDTO;
import com.cysario.fly.order.ordercontent.model.CouponDataDTO;
import com.cysario.fly.widget.PagerRecyclerView;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

/**
 * Shows each selected coupon as a page of a horizontal pager.
 */
public class OrderCodeMultiQRCodeFragment extends BaseVuFragment implements CouponCodeHost {

    public static OrderCodeMultiQRCodeFragment newInstance(CouponDataDTO data, int pageTheme) {
        OrderCodeMultiQRCodeFragment fragment = new OrderCodeMultiQRCodeFragment();
        fragment.setPageTheme(pageTheme);
        Bundle args = fragment.getArguments();
        // Stored under "coupon_data", the key getCouponData reads back.
        args.putSerializable("coupon_data", data);
        return fragment;
    }

    private LinearLayoutManager layoutManager;
    private PagerRecyclerView pagerRecyclerView;

    private TextView backTextView;

    private ImageView shadowImage1;
    private ImageView shadowImage2;
    private Button backHomeButton;

    /**
     * Both fields are filled on first use by getCouponData and getSelectedOrders from the
     * arguments, then reused.
     */
    private CouponDataDTO couponData;
    private ArrayList<OrderDTO> selectedOrders;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AnalyticsTracker.sendAppView("全家寄杯立即使用");
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    //region onCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.order_code_coupon_multi_qrcode_fragment, container, false);
        setRootView(v);
        try {
            backTextView = (TextView) findView(R.id.tvBack);

            pagerRecyclerView = (PagerRecyclerView) findView(R.id.rvFMCoffeeUsecode);
            pagerRecyclerView.setHasFixedSize(true);
            pagerRecyclerView.setItemAnimator(new DefaultItemAnimator());
            layoutManager = new LinearLayoutManager(getActivity());
            // The horizontal orientation, together with pager mode set in onViewCreated, makes
            // each coupon a page the user swipes between.
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            pagerRecyclerView.setLayoutManager(layoutManager);
            // With clipping off, the side padding from R.dimen.pager_clip leaves room for the
            // neighbouring pages to show at the edges of the current one.
            pagerRecyclerView.setClipToPadding(false);
            int pad = getResources().getDimensionPixelSize(R.dimen.pager_clip);
            pagerRecyclerView.setPadding(pad, 0, pad, 0);

            shadowImage1 = (ImageView) findView(R.id.ivShadow1);
            shadowImage2 = (ImageView) findView(R.id.ivShadow2);
            backHomeButton = (Button) findView(R.id.btnBackHome);

            backHomeButton.setOnClickListener(backHomeListener);

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return v;
    }
    //endregion onCreateView

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            backTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AnalyticsTracker.sendEventNoParams("全家寄杯立即使用", "點擊重選數量");
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                    goBack();
                }
            });

            selectedOrders = getSelectedOrders();

            // Every page gets the first order's item name as its pin text. An empty selection
            // throws here, which leaves the pager without an adapter; the failure is only logged.
            String pinText = selectedOrders.get(0).getItemName();
            CouponQRPagerAdapter adapter = new CouponQRPagerAdapter(pinText);
            adapter.setItems(selectedOrders);
            adapter.setPageChangeListener(pageChangeListener);
            pagerRecyclerView.setAdapter(adapter);
            pagerRecyclerView.setPagerMode(true);
            pagerRecyclerView.setListener(pagerListener);
            // Sets the initial state for page 0: the back text is visible, and the back-home
            // button shows only if the select count is 1.
            updateButtons(0);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            getActionBar().showBackButton();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    CouponQRPagerAdapter.PageChangeListener pageChangeListener = new CouponQRPagerAdapter.PageChangeListener() {
        @Override
        public void onPreviousClicked(int position) {
            // A tap on the first page does not scroll.
            if (position > 0) {
                try {
                    scrollToPage(pagerRecyclerView, position - 1);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        }

        @Override
        public void onNextClicked(int position) {
            try {
                // The last valid page is the select count minus one. With a count of 3, a next tap
                // on page 2 does nothing.
                if (position < getSelectCount2() - 1) {
                    scrollToPage(pagerRecyclerView, position + 1);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };

    /**
     * For a select count of 3, page 0 shows the back text and hides the shadows and back-home
     * button. Page 1 hides all of them. Page 2 shows the shadows and the back-home button.
     */
    private void updateButtons(int page) {
        try {
            if (backTextView != null) {
                backTextView.setVisibility((page == 0) ? View.VISIBLE : View.GONE);
            }
            if (page == getSelectCount2() - 1) {
                shadowImage1.setVisibility(View.VISIBLE);
                shadowImage2.setVisibility(View.VISIBLE);
                backHomeButton.setVisibility(View.VISIBLE);
            } else {
                shadowImage1.setVisibility(View.GONE);
                shadowImage2.setVisibility(View.GONE);
                backHomeButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    PagerRecyclerView.PagerListener pagerListener = new PagerRecyclerView.PagerListener() {
        @Override
        public void onPageSelected(PagerRecyclerView view, final int page) {
            try {
                // Keeps the buttons in step when the user swipes instead of tapping previous or
                // next.
                updateButtons(page);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        public void onPageScrollStart(PagerRecyclerView view, int page, boolean atEnd) {
        }

        @Override
        public void onPageScrollEnd(PagerRecyclerView view, int page, boolean atEnd) {

        }
    };

    private View.OnClickListener backHomeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Opens HomeActivity and finishes the current activity in the same step.
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                startActivity(intent);
                getActivity().finish();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };

    public void goBack() {
        try {
            // The back text uses this to hand control to the activity's own back handling.
            getActivity().onBackPressed();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void scrollToPage(RecyclerView view, int index) {
        try {
            // The buttons are updated at once for the target index rather than in onPageSelected,
            // so they change when the scroll starts, not when it ends.
            view.smoothScrollToPosition(index);
            updateButtons(index);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private CouponDataDTO getCouponData() {
        if (couponData == null) {
            couponData = (CouponDataDTO) getArguments().getSerializable("coupon_data");
        }
        return couponData;
    }

    private ArrayList<OrderDTO> getSelectedOrders() {
        if (selectedOrders == null) {
            // Fetched from the coupon data once, then reused on later calls.
            selectedOrders = getCouponData().getSelectedCouponList();
        }
        return selectedOrders;
    }

    private int getSelectCount2() {
        // Read on every call from the cached coupon data. The quantity screen's OK handler sets
        // this count before it creates this fragment.
        return getCouponData().getSelectCount();
    }
}
