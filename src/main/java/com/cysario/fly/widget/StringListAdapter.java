/*
 * Shows a String array as single-line rows and highlights the row whose index equals
 * selectedPosition through its activated state. The array is kept by reference.
 */
package com.cysario.fly.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysario.fly.app.utility.ViewUtils;
import com.teldebex.e7plife.R;

/**
 * 自訂adapter, 用在只有一行文字的POP小視窗, 並透過ViewUtils快取view, 增加效能
 */
public class StringListAdapter extends SelectableListAdapter<String[]> {

    private String[] items;
    private Context context;
    private int selectedPosition;

    public StringListAdapter(Context ctx, String[] list, int position) {
        context = ctx;
        items = list;
        selectedPosition = position;
    }

    @Override
    public void setSelectedPosition(int position){
        selectedPosition = position;
    }

    @Override
    public void setItems(String[] items){
        this.items = items;
    };

    @Override
    public int getCount() {
        // A null array throws here; PopDialog.setItems passes its argument through unchecked.
        return items.length;
    }

    @Override
    public Object getItem(int i) {
        return items[i];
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

        TextView tv = (TextView)ViewUtils.findViewCached(view, R.id.tv_ksingleline_pop_listview_text);
        tv.setText(items[i]);
        // Set on every bind, true or false, so recycled rows drop a stale highlight; a new
        // selection shows only after the list redraws its rows.
        tv.setActivated((i == selectedPosition));

        return view;
    }
}
