/*
 * Supplies the gift-box pager with exactly three page fragments, created on demand: the send list
 * at 0, received gifts at 1 and the trace list at 2.
 */
package com.cysario.fly.mgm;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.mgm.gift.GiftListFragment;
import com.cysario.fly.mgm.send.GiftListSendFragment;
import com.cysario.fly.mgm.trace.GiftTraceListFragment;

public class MgmPagerAdapter extends FragmentStatePagerAdapter {

    private int initialTab = 0;
    /**
     * Stays -1 until setSelectedTab is called; each page gets this value as its pending count when
     * it is created, so a later change does not reach pages that already exist.
     */
    private int currentTab = -1;

    public MgmPagerAdapter(FragmentManager fm,int index) {
        super(fm);
        initialTab = index;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        ProgressFragment fragment = null;
        switch (position) {
            case 0:
                // Every page receives the same initialTab from the constructor, not its own
                // position.
                fragment = GiftListSendFragment.newInstance(initialTab);
                break;
            case 1:
                fragment = GiftListFragment.newInstance(initialTab);
                break;
            case 2:
                fragment = GiftTraceListFragment.newInstance(initialTab,null);
                break;
        }

        // Positions beyond 2 would give null, but getCount keeps the pager from asking for them.
        if(fragment != null){
            fragment.setPendingCount(currentTab);
        }
        return fragment;
    }

    public void setSelectedTab(int tab){
        currentTab = tab;
    }
}
