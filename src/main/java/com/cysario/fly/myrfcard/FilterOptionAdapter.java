package com.cysario.fly.myrfcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.teldebex.e7plife.R;

import java.util.List;

/**
 * The options of the card filter drawer (R.array.myrfcard_filter_options); a row shows checked while
 * its position is in the shared selection list, which the filter page changes.
 */
public class FilterOptionAdapter extends BaseAdapter {
    private final Context context;
    private final boolean singleMode;
    private final List<Integer> selectedPositions;
    private final String[] options;

    public FilterOptionAdapter(Context context, boolean singleMode, List<Integer> selectedPositions) {
        this.context = context;
        this.singleMode = singleMode;
        this.selectedPositions = selectedPositions;
        this.options = context.getResources().getStringArray(R.array.myrfcard_filter_options);
    }

    @Override
    public int getCount() {
        return options.length;
    }

    @Override
    public Object getItem(int position) {
        return options[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.myrfcard_filter_option_item, parent, false);
        }
        CheckedTextView text = (CheckedTextView) convertView.findViewById(R.id.filter_category_drawer_item_txt);
        text.setText(options[position]);
        if (singleMode) {
            // one choice at a time: the row is picked by a tap, without a check box
            text.setCheckMarkDrawable((android.graphics.drawable.Drawable) null);
        }
        text.setChecked(selectedPositions.contains(position));
        return convertView;
    }
}
