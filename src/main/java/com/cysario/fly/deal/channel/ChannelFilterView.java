/*
 * Lists what the presenter asks the channel filter screen to do: draw classification and location
 * lists, open and close the shared location panel, preselect index paths, and show labels, error
 * and empty states. The presenter pushes each changed FilterSelections through
 * applyFilterSelections and hands state back through returnToMap.
 */
package com.cysario.fly.deal.channel;

import com.cysario.fly.common.FilterSelections;
import com.cysario.fly.deal.channel.model.IHierarchicalNamedEntity;
import com.cysario.fly.widget.RubberView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface ChannelFilterView {

    void clearSelections();

    void applyFilterSelections(FilterSelections filterSelections);

    void showClassifications(List<? extends IHierarchicalNamedEntity> classifications);

    void showLocationLabel(String title, String label);

    void refreshSelection();

    void showAcquisitionsAndSorts(
            List<? extends IHierarchicalNamedEntity> acquisitions,
            List<? extends IHierarchicalNamedEntity> sortings,
            ArrayList<Integer> selectedAcquisitions,
            int sortId);

    void showEmptyState();

    /**
     * path holds one index per level, top level first, as produced by resolveIdPath.
     */
    void selectLocations(ArrayDeque<Integer> path);

    void closeLocationPanel();

    /**
     * tree maps depth to a key made of ancestor indexes to the sibling list at that spot, as built
     * by fillTree.
     */
    void showLocationTree(HashMap<Integer, HashMap<String, List<RubberView.SimpleDataItem>>> tree);

    void showSortedSelection(int sortId, FilterSelections filterSelections);

    void showLocationFound();

    void returnToMap(FilterSelections filterSelections, int selectedLevel);

    void selectClassification(int selectedLevel);

    void showLocationError();

    void showClassificationTree();

    /**
     * The deal list below the filter bar was scrolled down.
     */
    void onListScrolledDown();
}
