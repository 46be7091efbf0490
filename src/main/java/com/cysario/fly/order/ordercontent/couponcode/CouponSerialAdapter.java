/*
 * Backs a ListView of coupon serial rows. A caller hands in the list with setSerials, and the
 * ListView then calls getCount, getItem and getView, which all read that same list. Each row shows
 * its one-based position, the serial number and the confirm number, on backgrounds that alternate
 * by row. With no list set, the adapter reports zero rows.
 */
package com.cysario.fly.order.ordercontent.couponcode;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.ViewUtils;
import com.cysario.fly.order.ordercontent.model.CouponSerialListDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class CouponSerialAdapter extends BaseAdapter {
    /**
     * Stays null until setSerials is called; getCount and getItem treat null as an empty list.
     */
    private ArrayList<CouponSerialListDTO> serials;
    private Context context;

    public CouponSerialAdapter(Context context) {
        this.context = context;
    }

    @Override
    public CouponSerialListDTO getItem(int position) {
        if (this.serials != null) {
            return this.serials.get(position);
        }
        if (this.serials == null) {
            return null;
        }
        return this.serials.get(position);
    }

    /**
     * Stores the reference without copying it and without calling notifyDataSetChanged, so set the
     * list before the adapter is attached or refresh the ListView afterwards.
     */
    public void setSerials(ArrayList<CouponSerialListDTO> serials) {
        this.serials = serials;
    }

    @Override
    public int getCount() {
        if (this.serials != null) {
            return this.serials.size();
        }
        if (this.serials == null) {
            return 0;
        }
        return this.serials.size();
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled row is reused as it is, so every value below is set again on each call,
        // background included.
        if (view == null) {
            view = View.inflate(this.context, R.layout.order_code_list_item, null);
        }
        try {
            TextView sortText = (TextView) ViewUtils.findViewCached(view, R.id.txt_item_sort);
            TextView serialText = (TextView) ViewUtils.findViewCached(view, R.id.txt_item_serial);
            TextView confirmText = (TextView) ViewUtils.findViewCached(view, R.id.txt_item_comfrim);
            // Even positions get white and odd ones get order_bg, so the first row (position 0) is
            // white and the second is tinted.
            if (position % 2 == 0) {
                view.setBackgroundColor(this.context.getResources().getColor(R.color.white));
            } else {
                view.setBackgroundColor(this.context.getResources().getColor(R.color.order_bg));
            }
            CouponSerialListDTO item = getItem(position);
            // The first column shows position + 1 (position 0 shows "1"), not the DTO's sort
            // number.
            sortText.setText(String.valueOf(position + 1));
            serialText.setText(item.getCouponSerialNumber());
            confirmText.setText(item.getComfrimNumber());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return view;
    }
}
