package com.cysario.fly.dealheader;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The header row above the product list. It holds no content of its own in this build (no header
 * service is in the app's API), so a refresh reports its load as finished at once.
 */
public class DealListHeader {
    private final List<DealListListener> listeners = new ArrayList<>();

    public View createView(LayoutInflater inflater, ViewGroup parent) {
        LinearLayout view = new LinearLayout(inflater.getContext());
        view.setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    public void addListener(DealListListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(DealListListener listener) {
        listeners.remove(listener);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void refresh() {
        for (DealListListener l : new ArrayList<>(listeners)) l.onLoadFinished();
    }
}
