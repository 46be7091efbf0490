/*
 * Lets a filter report whether anything is selected and receive selections.
 */
package com.cysario.fly.deal.channel;

import com.cysario.fly.common.FilterSelections;

public interface FilterCallback {

    boolean hasSelection();

    void applySelections(FilterSelections filterSelections);
}
