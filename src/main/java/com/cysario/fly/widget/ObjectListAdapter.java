/*
 * Shows any list of objects as single-line rows, asking the subclass for each element's text
 * through getLabel. A null list counts as empty, and a null element shows as an empty row without
 * getLabel being called. Selection is by position and is shown through the row's activated state.
 */
package com.cysario.fly.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysario.fly.app.utility.ViewUtils;
import com.teldebex.e7plife.R;

import java.util.List;

/**
 * Adapter for list contains non-string elements.<br />
 * <br/>
 * Subclass of ObjectListAdapter should implement getLabel method<br/>
 * to return the string to be display in the ListView item
 * @param <T> element type of the list
 */
public abstract class ObjectListAdapter<T> extends SelectableListAdapter<List<T>> {

    private List<T> items;
    private Context context;
    private int selectedPosition;

    public ObjectListAdapter(Context ctx, List<T> list, int position) {
        context = ctx;
        items = list;
        selectedPosition = position;
    }

    @Override
    public void setSelectedPosition(int position){
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Called during each bind of a non-null element; the returned string becomes the row text.
     */
    public abstract String getLabel(T item);

    @Override
    public void setItems(List<T> items){
        this.items = items;
    };

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public T getItem(int i) {
        // Guards only against a null list; an index outside the list still throws from List.get.
        return (items == null) ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        if(view == null){
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.widget_ksingleline_pop_listview_item, parent, false);
        }

        T index = getItem(i);
        // Null elements skip getLabel, so subclasses need not handle null.
        String label = (index == null) ? "" : getLabel(index);
        TextView tv = (TextView)ViewUtils.findViewCached(view, R.id.tv_ksingleline_pop_listview_text);
        tv.setText(label);
        tv.setActivated((i == selectedPosition));

        return view;
    }
}
