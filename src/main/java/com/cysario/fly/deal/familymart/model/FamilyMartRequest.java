package com.cysario.fly.deal.familymart.model;

import com.cysario.fly.deal.filter.FilterSelections;

/** Loads the FamilyMart products for filter selections. */
public interface FamilyMartRequest {
    void setListener(FamilyMartDataListener listener);

    void removeListener(FamilyMartDataListener listener);

    void load(FilterSelections selections, boolean forceRefresh);
}
