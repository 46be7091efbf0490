/*
 * Callbacks that MapPresenterImpl uses to drive MapActivity: filter updates, tab data, the popup's
 * default path and data map, opening and closing the popup, and moving the tab.
 */
package com.cysario.fly.membershipcard.map;

import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.common.FilterSelections;
import com.cysario.fly.deal.channel.model.IHierarchicalNamedEntity;
import com.cysario.fly.widget.RubberView;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;

/**
 * View side of the membership card map screen.
 */
public interface MapView extends ResultListener {

    void onFilterSelected(FilterSelections selections);

    void showClassifications(List<? extends IHierarchicalNamedEntity> classifications);

    void setDefaultSelection(ArrayDeque<Integer> indexPath);

    void expand();

    void collapse();

    /**
     * Keyed by level, then by index-path key, as built by buildDataMap.
     */
    void setDataMap(HashMap<Integer, HashMap<String, List<RubberView.SimpleDataItem>>> data);

    void selectTab(int index);

}
