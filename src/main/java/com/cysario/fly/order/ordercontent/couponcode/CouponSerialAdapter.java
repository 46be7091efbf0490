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

/**
 * Shows one row per serial. A null list behaves as empty: getCount returns 0 and getItem returns
 * null.
 */
public class CouponSerialAdapter extends BaseAdapter {
    private ArrayList<CouponSerialListDTO> serials;
    private Context context;

    public CouponSerialAdapter(Context context) {
        this.context = context;
    }

    @Override
    public CouponSerialListDTO getItem(int i) {
        if (this.serials != null) {
            return this.serials.get(i);
        }
        if (this.serials == null) {
            return null;
        }
        return this.serials.get(i);
    }

    public void setSerials(ArrayList<CouponSerialListDTO> arrayList) {
        this.serials = arrayList;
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
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(this.context, R.layout.order_code_list_item, null);
        }
        try {
            TextView textView = (TextView) ViewUtils.findViewCached(view, R.id.txt_item_sort);
            TextView textView2 = (TextView) ViewUtils.findViewCached(view, R.id.txt_item_serial);
            TextView textView3 = (TextView) ViewUtils.findViewCached(view, R.id.txt_item_comfrim);
            // Rows alternate between white and order_bg by position. Recycled views carry the old
            // colour, so the background is set on every bind.
            if (i % 2 == 0) {
                view.setBackgroundColor(this.context.getResources().getColor(R.color.white));
            } else {
                view.setBackgroundColor(this.context.getResources().getColor(R.color.order_bg));
            }
            CouponSerialListDTO item = getItem(i);
            // The row number is the 1-based position, not the DTO's stored sort number.
            textView.setText(String.valueOf(i + 1));
            textView2.setText(item.getCouponSerialNumber());
            textView3.setText(item.getComfrimNumber());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return view;
    }
}
