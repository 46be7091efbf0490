/*
 * Offers the same hasSelection and applySelections calls as FilterCallback, plus one to set the
 * selected level index and one to show a location list.
 */
package com.cysario.fly.deal.channel;

import com.cysario.fly.common.FilterSelections;
import com.cysario.fly.deal.channel.model.IHierarchicalNamedEntity;

import java.util.List;

public interface LocationFilterCallback {

    void setSelectedLevel(int selectedLevel);

    boolean hasSelection();

    void showLocations(List<? extends IHierarchicalNamedEntity> locations);

    void applySelections(FilterSelections filterSelections);
}
