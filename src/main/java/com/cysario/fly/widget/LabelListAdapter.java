/*
 * A BaseAdapter that renders each item of a list as one text row in the platform's
 * simple_list_item_1 layout, using the subclass's getLabel. The row at selectedPosition is drawn
 * activated. setItems and setSelectedPosition only swap fields, so the list redraws when the
 * caller notifies it.
 */
package com.cysario.fly.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A list of items shown one line each by the label the subclass gives them; the selected row is
 * marked activated.
 */
public abstract class LabelListAdapter<T> extends BaseAdapter {

    private final Context context;
    private List<T> items;
    /**
     * Position of the activated row; a value outside 0..count-1 marks none.
     */
    private int selectedPosition;

    public LabelListAdapter(Context context, List<T> items, int selectedPosition) {
        this.context = context;
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    public abstract String getLabel(T item);

    public void setItems(List<T> items) {
        this.items = items;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the items change.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when there is no recycled row to reuse.
            convertView = View.inflate(context, android.R.layout.simple_list_item_1, null);
        }
        TextView text = convertView.findViewById(android.R.id.text1);
        text.setText(getLabel((T) getItem(position)));
        // Set on every bind, since a recycled row may still carry the activated state of another
        // position.
        convertView.setActivated(position == selectedPosition);
        return convertView;
    }
}
