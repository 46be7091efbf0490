package com.teldebex.e7plife.common.adapter;

import android.app.Activity;

import com.teldebex.e7plife.module.api.coupon.data.ApiVoucherFavorite;
import com.teldebex.e7plife.ui.adapter.CouponListAdapter;

import java.util.List;

/**
 * A member's favourite voucher events, a row each, as CouponListAdapter shows a seller's.
 */
public class FavoriteCouponAdapter extends CouponListAdapter<ApiVoucherFavorite> {
    public FavoriteCouponAdapter(Activity activity, List<ApiVoucherFavorite> coupons, int layoutId) {
        super(activity, coupons, layoutId);
    }
}
