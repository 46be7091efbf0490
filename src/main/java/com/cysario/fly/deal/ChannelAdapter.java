/*
 * Supplies nine spinner rows, mapping each position to a channel through
 * ChannelEnum.getChannelEnumByPosition. Positions that map to None become disabled title rows.
 * getView and getDropDownView share bind and differ only in the platform layout they inflate.
 */
package com.cysario.fly.deal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysario.fly.ChannelEnum;
import com.teldebex.e7plife.R;

/**
 * The channel spinner of DealsActivity's action bar: the channels at their positions
 * (ChannelEnum.getChannelEnumByPosition), with a section title at positions 0 and 5.
 */
public class ChannelAdapter extends BaseAdapter {
    /**
     * A fixed row count, so positions 0 to 8 are passed to getChannelEnumByPosition.
     */
    private static final int COUNT = 9;
    private final Context context;

    public ChannelAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    @Override
    public Object getItem(int position) {
        return ChannelEnum.getChannelEnumByPosition(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Title rows map to None and so cannot be selected.
        return ChannelEnum.getChannelEnumByPosition(position) != ChannelEnum.None;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        // A recycled view is reused only if it is a TextView. Both platform spinner layouts have a
        // TextView as their root, so casting the inflated view holds.
        TextView view = convertView instanceof TextView ? (TextView) convertView
                : (TextView) LayoutInflater.from(context).inflate(layout, parent, false);
        ChannelEnum channel = ChannelEnum.getChannelEnumByPosition(position);
        if (channel != ChannelEnum.None) {
            view.setText(channel.getName());
        } else {
            // Any None position other than 0 gets the "more" title; for example, position 5 does.
            view.setText(position == 0 ? R.string.deals_channel_title_deals : R.string.deals_channel_title_more);
        }
        return view;
    }
}
