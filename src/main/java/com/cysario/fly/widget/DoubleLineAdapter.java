/*
 * Feeds a list of two-string items into list rows that each have a primary text, a secondary text
 * and a background, and marks one row as selected by activating all three views. Each row is
 * inflated once and then reused through a holder object stored in the row's tag. The selected
 * index is a plain int compared with each position at bind time, so a new selection only shows
 * once the list redraws its rows.
 */
package com.cysario.fly.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用在雙行小popDialog 中的自訂adapter
 */

public class DoubleLineAdapter extends SelectableListAdapter<ArrayList<DoubleLineAdapter.DoubleLineItem>> {

    private List<DoubleLineItem> items;
    private Context context;
    private int selectedPosition;

    public DoubleLineAdapter(Context ctx, ArrayList<DoubleLineItem> list, int selectedPosition) {
        setup(ctx, list, selectedPosition);
    }

    @Override
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * Replaces context, list and selection together; the list is kept by reference, so later
     * changes to it show up in getCount and getView.
     */
    public void setup(Context ctx, ArrayList<DoubleLineItem> list, int position){
        this.context = ctx;
        this.items = list;
        this.selectedPosition = position;
    }

    @Override
    public void setItems(ArrayList<DoubleLineItem> items){
        this.items = items;
    };

    @Override
    public int getCount() {
        // A null list throws here, unlike ObjectListAdapter, which reports zero rows.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.widget_kdoubleline_pop_listview_item, viewGroup, false);
            viewHolder = new ViewHolder((TextView) view.findViewById(R.id.tv_kdoubleline_pop_listview_text_primary),
                    (TextView) view.findViewById(R.id.tv_kdoubleline_pop_listview_text_secondary),
                    (LinearLayout) view.findViewById(R.id.ll_kdoubleline_pop_listview_background));

            // This tag is set only when the row is first inflated, so a recycled row keeps the tag
            // of the position it was created for.
            viewHolder.primaryText.setTag("text" + i);

            view.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) view.getTag();
        }

        DoubleLineItem item = items.get(i);
        viewHolder.primaryText.setText(item.getPrimaryText());
        viewHolder.secondaryText.setText(item.getSecondaryText());

        // Set on every bind, true or false, so a recycled row that was selected loses its
        // highlight when it is reused for another position.
        viewHolder.primaryText.setActivated(i == selectedPosition);
        viewHolder.secondaryText.setActivated(i == selectedPosition);
        viewHolder.background.setActivated(i == selectedPosition);

        return view;
    }

    private class ViewHolder
    {
        TextView primaryText;
        TextView secondaryText;
        LinearLayout background;

        public ViewHolder(TextView c, TextView t, LinearLayout bg)
        {
            primaryText = c;
            secondaryText = t;
            background = bg;
        }
    }

    /**
     * A plain value pair; the constructor writes its arguments straight into the public fields, so
     * passing null replaces the empty-string defaults.
     */
    public static class DoubleLineItem {
        public String primaryText = "";
        public String secondaryText = "";

        public DoubleLineItem(String category, String title){
            this.primaryText = category;
            this.secondaryText = title;
        }

        public String getPrimaryText(){
            return primaryText;
        }
        public String getSecondaryText(){
            return secondaryText;
        }
    }

}
