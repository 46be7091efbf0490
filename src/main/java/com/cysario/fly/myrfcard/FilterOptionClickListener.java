package com.cysario.fly.myrfcard;

import android.view.View;

/** A filter row of the card list: shows the filter page's option drawer in the host's filter drawer. */
public class FilterOptionClickListener implements View.OnClickListener {
    private final MyRFCardFilterFragment fragment;

    public FilterOptionClickListener(MyRFCardFilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.filterListener.showFilter(fragment.createFilterDrawer());
    }
}
