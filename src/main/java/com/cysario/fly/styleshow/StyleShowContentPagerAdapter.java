/*
 * Supplies the four showcase pages to a ViewPager: the pages list fixes their order, and getItem
 * turns a position into a new page fragment carrying the theme id given to the constructor.
 */
package com.cysario.fly.styleshow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class StyleShowContentPagerAdapter extends FragmentPagerAdapter {
    /**
     * The order of insertion into pages sets positions 0 to 3, and StyleShowTabFragment's tab
     * order must match it.
     */
    private enum PAGES {Color, Font, Widget1, Widget2}

    private int styleShowId;

    private ArrayList<PAGES> pages;

    public StyleShowContentPagerAdapter(FragmentManager fm, int styleShowId) {
        super(fm);
        this.styleShowId = styleShowId;
        this.pages = new ArrayList<PAGES>();
        this.pages.add(PAGES.Color);
        this.pages.add(PAGES.Font);
        this.pages.add(PAGES.Widget1);
        this.pages.add(PAGES.Widget2);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int i) {
        // Placeholder only; every PAGES value has a case, so it is always replaced, and an index
        // outside 0 to 3 throws from pages.get first.
        Fragment ret = new Fragment();
        PAGES p = pages.get(i);
        switch (p) {
            case Color:
                ret = ColorFragment.newInstance(styleShowId);
                break;
            case Font:
                ret = FontFragment.newInstance(styleShowId);
                break;
            case Widget1:
                ret = Widget1Fragment.newInstance(styleShowId);
                break;
            case Widget2:
                ret = Widget2Fragment.newInstance(styleShowId);
                break;
        }
        return ret;
    }

}
