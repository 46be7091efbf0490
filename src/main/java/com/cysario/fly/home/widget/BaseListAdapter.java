/*
 * Adapts a list of items into RecyclerView rows, optionally wrapped by one header row at position
 * 0 and one footer row at the last position. Positions that RecyclerView sees count the header and
 * footer. getItemViewType tags each position, onCreateViewHolder sends that tag to the matching
 * create hook, and onBindViewHolder casts the holder and sends it to the matching bind hook.
 * Subclasses supply item creation and all three bind hooks, and turn the header or footer on
 * through the protected setters.
 */
package com.cysario.fly.home.widget;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public abstract class BaseListAdapter<T, I extends RecyclerView.ViewHolder, H extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {

    /**
     * Starts as the shared immutable empty list. setItems replaces the reference with the caller's
     * list, so later add and removeItem calls change that caller-owned list directly.
     */
    private List<T> items = (List<T>) Collections.EMPTY_LIST;
    private boolean hasHeader;
    private boolean hasFooter;


    private boolean hasItems() {
        return this.items.size() > 0;
    }

    public void add(T item) {
        if (item == null) return;
        items.add(item);
    }

    public List<T> getItems() {
        return items;
    }

    protected abstract I onCreateItem(ViewGroup parent, int viewType);
    /**
     * Returns null unless overridden, so a subclass that turns on the header or footer must also
     * override the matching create hook.
     */
    protected H onCreateHeader(ViewGroup parent, int viewType) { return null;};
    protected F onCreateFooter(ViewGroup parent, int viewType) { return null;};

    protected abstract void onBindItem(I holder, final int position);
    protected abstract void onBindHeader(H holder, final int position);
    protected abstract void onBindFooter(F holder, final int position);

    public T getItem(int position) {
        // The shift only happens when items exist. With a header and items, position 1 maps to
        // index 0 and position 0 becomes -1, which falls through to null.
        if(hasHeader() && hasItems())
            position --;

        // Out-of-range positions, including the footer position, return null rather than throwing.
        if (position >= 0 && hasItems() && position < items.size())
            return items.get(position);

        return null;
    }

    public boolean hasFooter() {
        return hasFooter;
    }

    public boolean hasHeader() {
        return hasHeader;
    }

    protected boolean isFooterPosition(int position) {
        // The footer sits at the last counted position. For example, 3 items with a header and
        // footer give a count of 5, so the footer is at 4.
        return (position == getItemCount() - 1) && hasFooter;
    }

    protected boolean isHeaderPosition(int position) {
        return (position == 0) && hasHeader;
    }

    public void removeItem(int position) {
        if (position > -1 && position < items.size())
            items.remove(position);
    }

    public void setItems(List<T> items) {
        if (items == null) this.items.clear();
        else this.items = items;
    }

    protected void setHasFooter(boolean hasFotter) {
        this.hasFooter = hasFotter;
    }

    protected void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    @Override
    public int getItemCount() {
        int count = items.size();
        if (hasHeader) count++;
        if (hasFooter) count++;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The header is checked first. The codes are -1 for the header, -3 for the footer and -2
        // for items, and onCreateViewHolder compares against the same literals, so the two must
        // change together.
        return isHeaderPosition(position) ? -1
                : isFooterPosition(position) ? -3
                : -2;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each bind hook receives the raw adapter position, which includes the header offset; item
        // binders can pass it to getItem to reach the right list entry.
        if (isHeaderPosition(position)) onBindHeader((H) holder, position);
        else if (isFooterPosition(position)) onBindFooter((F) holder, position);
        else onBindItem((I) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == -1 ? onCreateHeader(parent, viewType)
                : viewType == (-3) ? onCreateFooter(parent, viewType)
                : onCreateItem(parent, viewType);
    }

}
