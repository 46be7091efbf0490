/*
 * Base class that lets PopDialog replace an adapter's items of type T and set its highlighted
 * entry.
 */
package com.cysario.fly.widget;

import android.widget.BaseAdapter;

public abstract class SelectableListAdapter<T>  extends BaseAdapter {

    public abstract void setItems(T items);
    public abstract void setSelectedPosition(int position);
}
