/*
 * Lists a run of consecutive integers as single-line rows without holding any array: the row count
 * and each row's value are computed from count and includeZero. Selection is tracked by value, not
 * by position, so setSelectedPosition takes the number to highlight.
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
public class NumberListAdapter extends SelectableListAdapter<Integer> {

    private boolean includeZero = false;
    private int selectedValue;
    private Context context;
    private int count;

    public NumberListAdapter(Context ctx, int _count, int _position, boolean includeZero) {
        this.context = ctx;
        this.count = _count;
        this.selectedValue = _position;
        this.includeZero = includeZero;
    }

    @Override
    public void setSelectedPosition(int value){
        selectedValue = value;
    }

    @Override
    public Integer getItem(int i) {
        // Maps a position to a value: with includeZero set, count 3 gives 0,1,2,3; without it,
        // 1,2,3.
        return i + ((includeZero) ? 0 : 1);
    }

    @Override
    public void setItems(Integer count) {
        this.count = count;
    }

    @Override
    public int getCount() {
        // One extra row when zero is included, so the last value is still count.
        return (includeZero) ? count + 1 : count;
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

        int index = getItem(i);
        TextView tv = (TextView)ViewUtils.findViewCached(view, R.id.tv_ksingleline_pop_listview_text);
        tv.setText(""+index);
        // Compares the shown value, not i, with selectedValue; with includeZero false and a value
        // of 2, row 1 is highlighted.
        tv.setActivated((index == selectedValue));

        return view;
    }


}
