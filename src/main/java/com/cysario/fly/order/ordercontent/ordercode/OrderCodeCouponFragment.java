/*
 * Shows an order's usable coupons as barcodes in a swiping ViewPager, with the name, sequence
 * number and check code of the selected coupon shown below. onCreateView reads the order list from
 * the arguments, drops coupons that are giveaways or not usable, and sizes the pager from the
 * screen width. With two or more coupons, the adapter reports Integer.MAX_VALUE pages and each
 * page index is reduced modulo the list size, so swiping wraps around; with one coupon, the pager
 * holds a single page. showPage and CouponPagerAdapter map a page index to a list entry the same
 * way and share orderList and couponHeight.
 */
package com.cysario.fly.order.ordercontent.ordercode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.BarcodeBitmaps;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.deal.product.view.ViewPagerIndecatorView;
import com.cysario.fly.order.model.OrderDTO;
import com.cysario.fly.order.model.OrderEnums;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class OrderCodeCouponFragment extends BaseVuFragment implements CouponCodeHost {
    private ArrayList<OrderDTO> orderList;
    private ViewPager couponPager;
    private ViewPagerIndecatorView pageIndicator;
    private TextView nameLabelView;
    private TextView nameValueView;
    private TextView invoiceNumberView;
    private TextView checkCodeView;
    private TextView hintView;
    /**
     * Pager and barcode height in pixels, computed in onCreateView and reused by the adapter for
     * each barcode; it stays 0 if no usable coupon remains.
     */
    private int couponHeight = 0;

    /**
     * Stores the orders under "data" and the isMgm flag, which only chooses the label text for the
     * name field.
     */
    public static OrderCodeCouponFragment newInstance(ArrayList<OrderDTO> orders, boolean isMgm, int theme) {
        OrderCodeCouponFragment orderCodeCouponFragment = new OrderCodeCouponFragment();
        orderCodeCouponFragment.setPageTheme(theme);
        orderCodeCouponFragment.getArguments().putSerializable("data", orders);
        orderCodeCouponFragment.getArguments().putBoolean("isMgm", isMgm);
        return orderCodeCouponFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            try {
                AnalyticsTracker.sendAppView("立即使用憑證");
            }catch (Exception ex){
                ErrorLogger.logException(ex);
            }
        }catch (Exception ex){
            ErrorLogger.logException(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.order_code_coupon_fragment, container, false);
        setRootView(rootView);
        try {
            nameLabelView = (TextView) findView(R.id.tv_name_label);
            nameValueView = (TextView) findView(R.id.tv_name_value);
            couponPager = (ViewPager) findView(R.id.vp_coupon);
            pageIndicator = (ViewPagerIndecatorView) findView(R.id.vp_indicator);
            hintView = (TextView) findView(R.id.tv_hint);
            invoiceNumberView = (TextView) findView(R.id.txt_item_invoices_number);
            checkCodeView = (TextView) findView(R.id.tv_check_code);
            orderList = (ArrayList<OrderDTO>) getArguments().getSerializable("data");

            // The filter removes entries from the same list object taken from the arguments and
            // returns it.
            orderList = filterUsableCoupons(orderList);
            // With no usable coupons, the pager gets no adapter and no page text is filled in;
            // only the name label is set below.
            if (orderList.size() != 0) {
                CouponPagerAdapter adapter = new CouponPagerAdapter();
                // Keeps a 320:196 width-to-height ratio; for example, a 720 px wide screen gives
                // 720 / 320 * 196 = 441 px.
                couponHeight = (int) (getResources().getDisplayMetrics().widthPixels / 320f * 196f);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) couponPager.getLayoutParams();
                lp.height = couponHeight;
                couponPager.setLayoutParams(lp);
                couponPager.setAdapter(adapter);
                couponPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int idx) {
                        try {
                            // The analytics label is the list position, not the pager position, so
                            // it runs from 0 to size - 1 however far the user has swiped.
                            AnalyticsTracker.sendEventWithPairs("憑證立即使用", "切換憑證", "label", String.valueOf(idx % orderList.size()));
                        } catch (Exception ex) {
                            ErrorLogger.logException(ex);
                        }
                        showPage(idx);
                    }
                });
                // A single coupon gets one page, a disabled pager and no indicator, so there is
                // nothing to swipe.
                if (orderList.size() < 2) {
                    pageIndicator.setVisibility(View.GONE);
                    couponPager.setEnabled(false);
                    adapter.setCount(1);
                    adapter.notifyDataSetChanged();
                    couponPager.setCurrentItem(0);
                    showPage(0);
                } else {
                    pageIndicator.setIndicatorMargin(getResources().getDimensionPixelSize(R.dimen.space4));
                    pageIndicator.setPageResource(R.drawable.bg_pager_indicator_dark);
                    pageIndicator.setTotalPage(orderList.size());
                    pageIndicator.setCurrentPage(couponPager.getCurrentItem());
                    // Reporting Integer.MAX_VALUE pages and starting in the middle lets the user
                    // swipe a very long way in either direction before reaching an end.
                    adapter.setCount(Integer.MAX_VALUE);
                    adapter.notifyDataSetChanged();
                    // The start index is rounded down to a multiple of the list size so the first
                    // page shown is list item 0; for 2 coupons, 1073741823 % 2 = 1, giving
                    // 1073741822, which maps to item 0.
                    int index = Integer.MAX_VALUE / 2;
                    index = index - (index % orderList.size());
                    couponPager.setCurrentItem(index);
                    showPage(index);
                }
            }

            // A missing isMgm argument reads as false and shows the ordinary name label.
            if (getArguments().getBoolean("isMgm")) {
                nameLabelView.setText(R.string.order_name_mgm);
            } else {
                nameLabelView.setText(R.string.order_name);
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Removes, in place, giveaways and any coupon whose used type is neither CanUsed nor
     * SpecialCoupon; the index advances only when an entry is kept, because removal shifts the
     * next entry into position i. A null list is returned as null.
     */
    private ArrayList<OrderDTO> filterUsableCoupons(ArrayList<OrderDTO> orders) {
        if(orders!=null){
            try {
                int i = 0;
                OrderDTO coupon;
                while (i < orders.size()) {
                    coupon = orders.get(i);
                    if (coupon.getIsGiveaway() || (!OrderEnums.CouponUsedType.CanUsed.equals(coupon.getCouponUsedType()) && !OrderEnums.CouponUsedType.SpecialCoupon.equals(coupon.getCouponUsedType()))) {
                        orders.remove(i);
                    } else {
                        i++;
                    }
                }
            }catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }

        return orders;
    }

    /**
     * Fills the text fields for one coupon and moves the indicator. idx may be any pager position
     * and is reduced modulo the list size, so the list must not be empty when this is called.
     */
    private void showPage(int idx) {
        int index = idx % orderList.size();
        OrderDTO dto = orderList.get(index);
        nameValueView.setText(dto.getItemName());
        // Each code line is hidden rather than shown blank when its value is null or empty.
        if (StringUtils.isNullOrEmpty(dto.getSequenceNumber())) {
            invoiceNumberView.setVisibility(View.GONE);
        } else {
            invoiceNumberView.setText(getString(R.string.order_detail_code_formated, dto.getSequenceNumber()));
            invoiceNumberView.setVisibility(View.VISIBLE);
        }

        if (StringUtils.isNullOrEmpty(dto.getCouponCode())) {
            checkCodeView.setVisibility(View.GONE);
        } else {
            checkCodeView.setText(getString(R.string.order_detail_checkcode_formated, dto.getCouponCode()));
            checkCodeView.setVisibility(View.VISIBLE);
        }

        pageIndicator.setCurrentPage(index);
    }

    /**
     * Each page is a freshly inflated barcode view that also serves as its own page key, which is
     * why isViewFromObject compares by identity and destroyItem removes the key as a view.
     */
    public class CouponPagerAdapter extends PagerAdapter {
        private int count = 0;

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        @Override
        public void destroyItem(ViewGroup group, int arg1, Object view) {
            group.removeView((View) view);
        }

        @Override
        public Object instantiateItem(ViewGroup group, int idx) {
            View codeView = null;
            try {
                codeView = View.inflate(getActivity(), R.layout.order_code_coupon_item, null);
                int index = idx % orderList.size();
                OrderDTO dto = orderList.get(index);
                String sequenceNumber = dto.getSequenceNumber();
                String couponCode = dto.getCouponCode();
                String code = null;
                // The encoded text joins both values with a dash when both exist, so sequence A1
                // and code 99 give A1-99; otherwise it uses the sequence number if present, else
                // the coupon code.
                if (!StringUtils.isNullOrEmpty(sequenceNumber) && !StringUtils.isNullOrEmpty(couponCode)) {
                    code = sequenceNumber + "-" + couponCode;
                } else {
                    code = StringUtils.isNullOrEmpty(sequenceNumber) ? couponCode : sequenceNumber;
                }
                // The barcode is rendered at couponHeight, the same height given to the pager.
                Bitmap bmp = BarcodeBitmaps.createBarcode(code, couponHeight);
                ImageView codeImage = (ImageView) codeView.findViewById(R.id.iv);
                codeImage.setImageBitmap(bmp);
                codeImage.setBackgroundColor(getResources().getColor(R.color.white));
                group.addView(codeView);
                return codeView;
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
                return null;
            }
        }

        /**
         * Set before notifyDataSetChanged so the pager sees either 1 or Integer.MAX_VALUE pages.
         */
        public void setCount(int count) {
            this.count = count;
        }
    }
}
