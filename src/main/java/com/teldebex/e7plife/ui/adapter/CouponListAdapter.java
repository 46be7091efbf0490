/*
 * Binds a list of VoucherRow items to list rows built from a layout the caller supplies. Each row
 * shows the item's contents, its attention count as text, and its end date placed into a template
 * string. The caller's list is kept as given, and positions index straight into it.
 */
package com.teldebex.e7plife.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldebex.e7plife.R;
import com.teldebex.e7plife.module.api.coupon.data.VoucherRow;

import java.text.ParseException;
import java.util.List;

/**
 * Voucher events (a seller's, or a member's favourites), a row each: the offer, its attention count and its last day.
 */
public class CouponListAdapter<T extends VoucherRow> extends BaseAdapter {
    private final Activity activity;
    private final List<T> coupons;
    private final int layoutId;

    public CouponListAdapter(Activity activity, List<T> coupons, int layoutId) {
        this.activity = activity;
        this.coupons = coupons;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of failing.
        return coupons == null ? 0 : coupons.size();
    }

    @Override
    public T getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as it is; every field is set below, so no values from an
        // earlier item remain.
        if (view == null) view = activity.getLayoutInflater().inflate(layoutId, parent, false);
        T coupon = getItem(position);
        ((TextView) view.findViewById(R.id.txt_coupon_content)).setText(coupon.getContents());
        ((TextView) view.findViewById(R.id.txt_coupon_content_attention_count)).setText(String.valueOf(coupon.getAttentionCount()));
        TextView dateView = (TextView) view.findViewById(R.id.txt_coupon_use_date);
        try {
            // The {no} placeholder in the template is replaced by the end date, and when the date
            // cannot be parsed the line is left blank.
            dateView.setText(activity.getString(R.string.temp_dead_line).replace("{no}", coupon.getEndDate()));
        } catch (ParseException e) {
            dateView.setText("");
        }
        return view;
    }
}
