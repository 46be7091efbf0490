/*
 * An ArrayAdapter over the screen's order list that fills three text views in each row and reuses
 * a recycled row when the list supplies one.
 */
package com.cysario.fly.compatibility.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teldebex.e7plife.R;
import com.teldebex.e7plife.module.api.orders.OrdersListItem;

import java.util.List;

/**
 * OrdersActivity's rows: each order's coupon name, its use period and its buy date, in the row
 * layout the screen names.
 */
class OrdersAdapter extends ArrayAdapter<OrdersListItem> {

    /**
     * Kept so that getView can inflate rows itself, because it replaces the parent's own row
     * building.
     */
    private final int layout;

    OrdersAdapter(Context context, List<OrdersListItem> orders, int layout) {
        super(context, layout, orders);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates against the parent without attaching to it, because the list attaches the row
        // it is given back.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        OrdersListItem order = getItem(position);
        ((TextView) row.findViewById(R.id.txt_orders_list_name)).setText(order.getCouponName());
        // The date getters declare ParseException; when one of them fails, the use period is shown
        // blank.
        try {
            ((TextView) row.findViewById(R.id.txt_orders_list_use_period)).setText(
                    order.getUseStartDate() + " ~ " + order.getUseEndDate());
            ((TextView) row.findViewById(R.id.txt_orders_list_buy_date)).setText(order.getUserBuyDate());
        } catch (java.text.ParseException e) {
            ((TextView) row.findViewById(R.id.txt_orders_list_use_period)).setText("");
        }
        return row;
    }
}
