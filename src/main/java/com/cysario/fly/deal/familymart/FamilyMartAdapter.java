/*
 * Backs a list of FamilyMart products and draws each row as a small or large cell, following the
 * display mode the adapter holds. The mode is set at construction. It is read again from Config
 * only when refresh is called, which also redraws the rows. Each display mode counts as its own
 * view type, so a recycled cell of one size is never offered for the other. release empties the
 * rows and drops the activity.
 */
package com.cysario.fly.deal.familymart;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cysario.fly.app.Config;
import com.cysario.fly.app.Config.ListDisplayMode;
import com.cysario.fly.deal.familymart.model.FamilyMartProductDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * FamilyMart product rows, as large or small cells after the list display mode.
 */
public class FamilyMartAdapter extends BaseAdapter {
    private Activity activity;
    private ListDisplayMode displayMode;
    private List<FamilyMartProductDTO> products;

    public FamilyMartAdapter(Activity activity, ListDisplayMode displayMode, List<FamilyMartProductDTO> products) {
        this.activity = activity;
        this.displayMode = displayMode;
        // A null list becomes an empty one, so getCount and getItem never see null.
        this.products = products == null ? new ArrayList<FamilyMartProductDTO>() : products;
    }

    /** Takes up the current display mode and redraws the rows. */
    public void refresh() {
        displayMode = Config.getListDisplayMode();
        notifyDataSetChanged();
    }

    public void release() {
        // After this the adapter shows no rows. Any later getView would pass a null activity to
        // new cells.
        products = new ArrayList<FamilyMartProductDTO>();
        activity = null;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public FamilyMartProductDTO getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return ListDisplayMode.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same type: the ordinal of the current mode. It is always below
        // getViewTypeCount, because that is the number of modes.
        return displayMode.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FamilyMartView cell;
        if (displayMode == ListDisplayMode.Small) {
            // A recycled cell is reused only if it is already of the wanted class. Otherwise a new
            // cell is built for the activity.
            cell = convertView instanceof FamilyMartSmallView ? (FamilyMartView) convertView : new FamilyMartSmallView(activity);
        } else {
            cell = convertView instanceof FamilyMartLargeView ? (FamilyMartView) convertView : new FamilyMartLargeView(activity);
        }
        FamilyMartProductDTO dto = getItem(position);
        cell.setFamilyDTO(activity, dto);
        cell.setImage(activity, dto.getImagePath());
        return cell;
    }
}
