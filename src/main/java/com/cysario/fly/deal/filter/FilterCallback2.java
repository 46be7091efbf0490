package com.cysario.fly.deal.filter;

/** The filter page as FilterPresenter's listener. */
public interface FilterCallback2 {
    void onFilterChanged(FilterChangeEvent event);

    void onViewReady();

    void refreshResults();
}
