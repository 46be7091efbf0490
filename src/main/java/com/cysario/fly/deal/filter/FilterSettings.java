package com.cysario.fly.deal.filter;

/** The filter bar's last applied selections, held app-wide by FlyApp.getFilterSettings(). */
public class FilterSettings {
    private FilterSelections selections;

    public void setSelections(FilterSelections selections) {
        this.selections = selections;
    }
}
