package com.teldebex.e7plife.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldebex.e7plife.R;
import com.teldebex.e7plife.module.api.coupon.data.ApiVoucherFavorite;

import java.text.ParseException;
import java.util.List;

/**
 * A member's favourite voucher events, a row each: the offer, its attention count and its last day.
 */
public class FavoriteCouponAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<ApiVoucherFavorite> coupons;
    private final int layoutId;

    public FavoriteCouponAdapter(Activity activity, List<ApiVoucherFavorite> coupons, int layoutId) {
        this.activity = activity;
        this.coupons = coupons;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return coupons == null ? 0 : coupons.size();
    }

    @Override
    public ApiVoucherFavorite getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = activity.getLayoutInflater().inflate(layoutId, parent, false);
        ApiVoucherFavorite coupon = getItem(position);
        ((TextView) view.findViewById(R.id.txt_coupon_content)).setText(coupon.getContents());
        ((TextView) view.findViewById(R.id.txt_coupon_content_attention_count)).setText(String.valueOf(coupon.getAttentionCount()));
        TextView dateView = (TextView) view.findViewById(R.id.txt_coupon_use_date);
        try {
            dateView.setText(activity.getString(R.string.temp_dead_line).replace("{no}", coupon.getEndDate()));
        } catch (ParseException e) {
            dateView.setText("");
        }
        return view;
    }
}
