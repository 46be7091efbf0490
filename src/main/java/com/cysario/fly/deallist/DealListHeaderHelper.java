package com.cysario.fly.deallist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.cysario.fly.deal.filter.FilterSelections;

/**
 * The header row above the FamilyMart list. It holds no content of its own in this build (no
 * header service is in the app's API), so applying selections reports its load complete at once.
 */
public class DealListHeaderHelper {
    private DealListListener2 listener;

    public View createView(LayoutInflater inflater, ViewGroup parent) {
        LinearLayout view = new LinearLayout(inflater.getContext());
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    public void setListener(DealListListener2 listener) {
        this.listener = listener;
    }

    public void removeListener(DealListListener2 listener) {
        if (this.listener == listener) this.listener = null;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void applySelections(FilterSelections selections) {
        if (listener != null) listener.onLoadComplete();
    }
}
