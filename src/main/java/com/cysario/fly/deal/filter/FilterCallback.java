package com.cysario.fly.deal.filter;

import android.view.View;

/**
 * The host of a filter page (DealsActivity with FilterFragment, MyRFCardActivity with
 * MyRFCardFilterFragment): it shows the page's option list in its filter drawer, closes that
 * drawer, and applies the selections the page now holds.
 */
public interface FilterCallback {
    /** Applies the page's selections to the shown list; true also closes the drawer first. */
    void applyFilters(boolean closeDrawer);

    /** Shows the view in the filter drawer and opens it. */
    void showFilter(View view);

    /** Closes the filter drawer. */
    void initDrawer();
}
