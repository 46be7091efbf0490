/*
 * Binds voucher-event store records to rows of a layout the caller supplies. The name is always
 * shown, and the address, phone and distance lines are hidden when their text is empty.
 */
package com.teldebex.e7plife.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldebex.e7plife.R;
import com.teldebex.e7plife.module.api.coupon.data.ApiVoucherEventStore;

import java.util.List;

/**
 * A voucher event's stores, a row each: name, and address, phone and distance when present.
 */
public class StoreListAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<ApiVoucherEventStore> stores;
    private final int layoutId;

    public StoreListAdapter(Activity activity, List<ApiVoucherEventStore> stores, int layoutId) {
        this.activity = activity;
        this.stores = stores;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as no rows.
        return stores == null ? 0 : stores.size();
    }

    @Override
    public ApiVoucherEventStore getItem(int position) {
        return stores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled rows are reused; visibility is reset on every bind, so a line hidden for an
        // earlier store shows again when it has text.
        if (view == null) view = activity.getLayoutInflater().inflate(layoutId, parent, false);
        ApiVoucherEventStore store = getItem(position);
        ((TextView) view.findViewById(R.id.txt_coupon_one_store_name)).setText(store.getStoreName());
        setOptional((TextView) view.findViewById(R.id.txt_coupon_one_store_address), store.getAddress());
        setOptional((TextView) view.findViewById(R.id.txt_coupon_one_store_phone), store.getPhone());
        setOptional((TextView) view.findViewById(R.id.txt_coupon_one_store_distance), store.getDistanceDesc());
        return view;
    }

    private static void setOptional(TextView view, String text) {
        // Text must not be null, because equals is called on it; only an exact empty string hides
        // the line, and a string of spaces still shows.
        view.setVisibility(text.equals("") ? View.GONE : View.VISIBLE);
        view.setText(text);
    }
}
