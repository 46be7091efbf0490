/*
 * Feeds a list of strings to a ListView, binding each into a row layout with the text set and the
 * arrow icon shown. The list is held by reference, not copied.
 */
package com.cysario.fly.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldebex.e7plife.R;

import java.util.List;

public class SuggestionAdapter extends BaseAdapter {
    private Context context;
    private List<String> items;

    public SuggestionAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public String getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart; callers go by position instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and a new one is inflated only when none is offered; text and
        // arrow are rebound every time, so no stale state carries over.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.filter_category_drawer_single_mode_item, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.filter_category_drawer_item_txt)).setText(this.items.get(position));
        ((ImageView) convertView.findViewById(R.id.filter_category_drawer_item_arrow)).setVisibility(View.VISIBLE);

        return convertView;
    }
}
