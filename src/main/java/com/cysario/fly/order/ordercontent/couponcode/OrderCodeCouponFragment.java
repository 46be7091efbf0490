/*
 * Shows a user's usable coupons as a swipeable pager of QR codes, with the item name, serial
 * number and check code of the coupon in view listed beneath. onCreateView reads the order list
 * from the arguments and filters it in place to usable coupons that are not giveaways. It then
 * sizes the pager from the screen width and attaches CouponPagerAdapter. With two or more coupons
 * the adapter reports Integer.MAX_VALUE pages and the pager starts near the middle, so each page
 * position is mapped back to an order by taking it modulo the list size; a single coupon gets one
 * fixed page. Page changes go through onPageSelected, which logs an analytics event and calls
 * showPage to update the text and the indicator.
 */
package com.cysario.fly.order.ordercontent.couponcode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.BarcodeGenerator;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.deal.product.view.ViewPagerIndecatorView;
import com.cysario.fly.order.model.OrderDTO;
import com.cysario.fly.order.model.OrderEnums;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class OrderCodeCouponFragment extends ProgressFragment implements ResultListener {
    /**
     * Per instance, so its adapter and its page listener read the list this fragment's
     * onCreateView stored.
     */
    private ArrayList<OrderDTO> orderList;
    /**
     * Edge length in pixels of each QR bitmap and also the pager height; set in onCreateView
     * before the adapter can build any page.
     */
    private int qrSize = 0;
    private TextView nameLabel;
    private TextView nameValue;
    private ViewPager couponPager;
    private ViewPagerIndecatorView pageIndicator;
    private TextView serialNumberText;
    private TextView checkCodeText;

    /**
     * Mutates the list it is given and returns that same list; each removal shifts later items
     * left. For example, [giveaway, CanUsed, other type] ends as [CanUsed]. An exception part way
     * through leaves the list partly filtered.
     */
    private ArrayList<OrderDTO> filterUsableOrders(ArrayList<OrderDTO> orders) {
        if (orders != null) {
            try {
                int i = 0;
                while (i < orders.size()) {
                    // Drops giveaways and anything whose used type is neither CanUsed nor
                    // SpecialCoupon. The index advances only when nothing was removed, so the
                    // shifted neighbour is still checked. A null used type matches neither, so
                    // that order is dropped too.
                    if (orders.get(i).getIsGiveaway() || !(OrderEnums.CouponUsedType.CanUsed.equals(orders.get(i).getCouponUsedType()) || OrderEnums.CouponUsedType.SpecialCoupon.equals(orders.get(i).getCouponUsedType()))) {
                        orders.remove(i);
                    } else {
                        i++;
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return orders;
    }

    /**
     * The arguments are stored under "data" and "isMgm", the keys onCreateView reads back.
     */
    public static OrderCodeCouponFragment newInstance(ArrayList<OrderDTO> orders, boolean isMgm, int pageTheme) {
        OrderCodeCouponFragment orderCodeCouponFragment = new OrderCodeCouponFragment();
        orderCodeCouponFragment.setPageTheme(pageTheme);
        orderCodeCouponFragment.getArguments().putSerializable("data", orders);
        orderCodeCouponFragment.getArguments().putBoolean("isMgm", isMgm);
        return orderCodeCouponFragment;
    }

    private void showPage(int position) {
        // Maps a virtual pager position to a real order; with 3 orders, position 1073741824 gives
        // index 1.
        int orderIndex = position % orderList.size();
        OrderDTO orderDTO = orderList.get(orderIndex);
        this.nameValue.setText(orderDTO.getItemName());
        // Each line is hidden when its value is empty, so a coupon without a sequence number shows
        // only its check code.
        if (FlyTextUtils.isNullOrEmpty(orderDTO.getSequenceNumber())) {
            this.serialNumberText.setVisibility(View.GONE);
        } else {
            this.serialNumberText.setText(getString(R.string.order_detail_code_formated, orderDTO.getSequenceNumber()));
            this.serialNumberText.setVisibility(View.VISIBLE);
        }
        if (FlyTextUtils.isNullOrEmpty(orderDTO.getCouponCode())) {
            this.checkCodeText.setVisibility(View.GONE);
        } else {
            this.checkCodeText.setText(getString(R.string.order_detail_checkcode_formated, orderDTO.getCouponCode()));
            this.checkCodeText.setVisibility(View.VISIBLE);
        }
        // The indicator takes the real index, not the virtual position.
        this.pageIndicator.setCurrentPage(orderIndex);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.order_code_coupon_fragment, viewGroup, false);
        setRootView(rootView);
        try {
            this.nameLabel = (TextView) findCachedView(R.id.tv_name_label);
            this.nameValue = (TextView) findCachedView(R.id.tv_name_value);
            this.couponPager = (ViewPager) findCachedView(R.id.vp_coupon);
            this.pageIndicator = (ViewPagerIndecatorView) findCachedView(R.id.vp_indicator);
            final TextView hintText = (TextView) findCachedView(R.id.tv_hint);
            this.serialNumberText = (TextView) findCachedView(R.id.txt_item_invoices_number);
            this.checkCodeText = (TextView) findCachedView(R.id.tv_check_code);
            // Filtering changes this list object in place, and orderList refers to the same object
            // before and after.
            ArrayList orders = (ArrayList) getArguments().getSerializable("data");
            orderList = orders;
            filterUsableOrders(orders);
            orderList = orders;
            // When no coupons remain, the pager gets no adapter but the name label below is still
            // set. A null list throws here and is logged, which skips the label as well.
            if (orders.size() != 0) {
                final CouponPagerAdapter couponPagerAdapter = new CouponPagerAdapter();
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // code height scales with screen width (196 at a 320 wide screen)
                this.qrSize = (int) (displayMetrics.widthPixels / 320.0f * 196.0f);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.couponPager.getLayoutParams();
                // The pager is as tall as the QR bitmap, e.g. 661 px on a 1080 px wide screen.
                layoutParams.height = this.qrSize;
                this.couponPager.setLayoutParams(layoutParams);
                this.couponPager.setAdapter(couponPagerAdapter);
                this.couponPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int i) {
                        try {
                            // The label is the real order index, so with 2 orders, alternating
                            // swipes report 0 and 1.
                            AnalyticsTracker.sendEventWithParam("憑證立即使用", "切換憑證", "label", String.valueOf(i % OrderCodeCouponFragment.this.orderList.size()));
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                        OrderCodeCouponFragment.this.showPage(i);
                    }
                });
                // A single coupon gets one page, with swiping disabled and no indicator.
                if (orderList.size() < 2) {
                    this.pageIndicator.setVisibility(View.GONE);
                    this.couponPager.setEnabled(false);
                    couponPagerAdapter.setItemCount(1);
                    couponPagerAdapter.notifyDataSetChanged();
                    this.couponPager.setCurrentItem(0);
                    showPage(0);
                } else {
                    // The number of indicator dots is the real number of orders, not the adapter's
                    // page count.
                    this.pageIndicator.setIndicatorMargin(getResources().getDimensionPixelSize(R.dimen.space4));
                    this.pageIndicator.setPageResource(R.drawable.bg_pager_indicator_dark);
                    this.pageIndicator.setTotalPage(orderList.size());
                    // The pager is still at item 0 here. showPage(startPosition) below corrects the indicator.
                    this.pageIndicator.setCurrentPage(this.couponPager.getCurrentItem());
                    // start in the middle of a huge page count so the pager loops both ways
                    int startPosition = 1073741823 - (1073741823 % orderList.size());
                    couponPagerAdapter.setItemCount(Integer.MAX_VALUE);
                    couponPagerAdapter.notifyDataSetChanged();
                    // Set after the count change, so the pager accepts a position far beyond the
                    // earlier count of zero.
                    this.couponPager.setCurrentItem(startPosition);
                    // Fills the text fields and moves the indicator to order 0 for the start page.
                    showPage(startPosition);
                }
            }
            // Chooses the label text by the isMgm argument, which reads as false when absent.
            if (getArguments().getBoolean("isMgm")) {
                this.nameLabel.setText(R.string.order_name_mgm);
            } else {
                this.nameLabel.setText(R.string.order_name);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // Reports the screen view once per fragment creation, before any view exists.
            AnalyticsTracker.sendAppView("立即使用憑證");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Pages are built from orderList on demand. itemCount starts at 0, so the pager shows nothing
     * until setItemCount and notifyDataSetChanged have run.
     */
    public class CouponPagerAdapter extends PagerAdapter {
        private int itemCount = 0;

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page is the inflated view itself, so removing it from the container is all the
            // cleanup needed.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return this.itemCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Bitmap bitmap;
            try {
                View page = View.inflate(OrderCodeCouponFragment.this.getContext(), R.layout.order_code_coupon_item, null);
                // Both lookups take the position modulo the list size, so virtual positions past
                // the end wrap to real orders.
                String sequenceNumber = OrderCodeCouponFragment.this.orderList.get(position % OrderCodeCouponFragment.this.orderList.size()).getSequenceNumber();
                String couponCode = OrderCodeCouponFragment.this.orderList.get(position % OrderCodeCouponFragment.this.orderList.size()).getCouponCode();
                // Joins the parts like the multi-card adapter does. Both present gives "seq-code",
                // an empty sequence number falls back to the coupon code, and an empty coupon code
                // keeps the sequence number.
                if (!(FlyTextUtils.isNullOrEmpty(sequenceNumber) || FlyTextUtils.isNullOrEmpty(couponCode))) {
                    sequenceNumber = sequenceNumber + "-" + couponCode;
                } else if (FlyTextUtils.isNullOrEmpty(sequenceNumber)) {
                    sequenceNumber = couponCode;
                }
                // The bitmap is generated on every instantiation, so swiping back to a page builds
                // it again.
                bitmap = BarcodeGenerator.createQrCode(sequenceNumber, OrderCodeCouponFragment.this.qrSize);
                ImageView imageView = (ImageView) page.findViewById(R.id.iv);
                imageView.setImageBitmap(bitmap);
                imageView.setBackgroundColor(OrderCodeCouponFragment.this.getResources().getColor(R.color.white));
                container.addView(page);
                return page;
            } catch (Exception e) {
                LogUtils.logException(e);
                bitmap = null;
                return bitmap;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        public void setItemCount(int itemCount) {
            this.itemCount = itemCount;
        }
    }
}
