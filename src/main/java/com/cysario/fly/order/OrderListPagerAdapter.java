/*
 * Supplies the two tab fragments and their titles for the order pager: position 0 is order type 1
 * with the delivery title, and position 1 is type 2 with the coupon title. Only the tab chosen
 * through setSelection gets the chosen segment; the other tab starts at segment 0.
 */
package com.cysario.fly.order;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class OrderListPagerAdapter extends FragmentPagerAdapter {

    private int pageType = 0;
    private int selectedTab = 0;
    private int selectedSegment = 0;

    private String deliveryTitle = "";
    private String couponTitle = "";

    public OrderListPagerAdapter(FragmentManager fm, String deliveryTitle, String couponTitle, int pageType) {
        super(fm);

        // Receives the host's page theme, which getItem forwards unchanged to every tab fragment.
        this.pageType = pageType;
        this.deliveryTitle = deliveryTitle;
        this.couponTitle = couponTitle;
    }

    // page 0 is delivery (type 1), page 1 is coupon (type 2)
    private int toOrderType(int pos)
    {
        switch (pos) {
            case 0:
            return 1;
            case 1:
            return 2;
        }

        // Any position other than 0 or 1 maps to 0, but a count of 2 keeps the pager from asking
        // for one.
        return 0;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        switch (position){
            case 0:
                return deliveryTitle;
            default:
                return couponTitle;
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Example: after setSelection(1, 2), position 1 gets newInstance(2, 2, pageType) and
        // position 0 gets newInstance(1, 0, pageType).
        if(selectedTab == position) {
            return OrderListTabFragment.newInstance(toOrderType(position), selectedSegment, pageType);
        }else{
            return OrderListTabFragment.newInstance(toOrderType(position), 0, pageType);
        }
    }

    public void setSelection(int tabIndex, int segment){
        selectedTab = tabIndex;
        selectedSegment = segment;
    }

    public void onFragmentAttached(Fragment fragment) {

    }
}
