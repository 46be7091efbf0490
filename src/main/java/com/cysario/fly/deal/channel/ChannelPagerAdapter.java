/*
 * Supplies one deal list page per classification, each with its own FilterSelections cloned from a
 * shared default and set to that classification id. Until classifications are set, it supplies a
 * single page using the default filters. Pages are found again through fragmentTags, a map from
 * position to fragment tag filled in instantiateItem and cleared in destroyItem, so getFragmentAt
 * and the refresh methods only reach pages the manager still holds. Filter updates change the
 * stored per-page filters, and refreshAdjacentPages pushes them to the current page and its
 * neighbours along with selectedPosition.
 */
package com.cysario.fly.deal.channel;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.common.FilterSelections;
import com.cysario.fly.deal.channel.model.IHierarchicalNamedEntity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class ChannelPagerAdapter extends FragmentPagerAdapter {

    /**
     * Null until setClassifications runs; while null, every position uses defaultFilters.
     */
    private List<FilterSelections> filterList;
    private FilterSelections defaultFilters;
    private ChannelEnum channel;
    private HashMap<Integer, String> fragmentTags = new HashMap<>();
    private FragmentManager fragmentManager;
    /**
     * Passed to pages on refresh; stays -1 until ChannelFragment sets it.
     */
    private int selectedPosition = -1;
    private FloatingActionButton floatingButton;

    public ChannelPagerAdapter(FragmentManager fm, ChannelEnum channel, FilterSelections filters) {
        super(fm);
        fragmentManager = fm;
        this.channel = channel;
        defaultFilters = filters;
    }

    public FilterSelections getFilterSelections(int position) {
        // Once the list exists, position must be in range or get throws IndexOutOfBoundsException.
        return (filterList == null) ? defaultFilters : filterList.get(position);
    }

    /**
     * Rebuilds the list from scratch; a null argument leaves it empty, so getCount becomes 0.
     * Example: three classifications give three clones of defaultFilters, each set to one
     * classification id.
     */
    public void setClassifications(List<? extends IHierarchicalNamedEntity> classifications) {
        try {
            if (filterList == null) {
                filterList = new ArrayList<>();
            } else {
                filterList.clear();
            }
            if (classifications != null) {
                for (int i = 0; i < classifications.size(); i++) {
                    // Each page gets its own clone so its classification can differ from the
                    // others.
                    FilterSelections newFilter = (FilterSelections) defaultFilters.clone();
                    newFilter.setClassificatoin(classifications.get(i).getId());
                    filterList.add(newFilter);
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }

    /**
     * Notifies each page still tracked by tag; tags whose fragment is gone are skipped.
     */
    public void refreshFragments() {
        try {
            Collection<String> values = fragmentTags.values();
            for (String tag : values) {
                Fragment f = findFragmentByTag(tag);
                if (f != null) {
                    ((ChannelFragment2) f).updateCuration(selectedPosition);
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    public void setFloatingButton(FloatingActionButton floatingButton) {
        this.floatingButton = floatingButton;
    }

    /**
     * Channel, locations, acquisitions and sort are copied to every page, but the classification
     * only to the page at position, so the other pages keep theirs. defaultFilters now refers to
     * the given object.
     */
    public void updateFilters(FilterSelections filters, int position) {
        try {
            defaultFilters = filters;
            if (filterList != null) {
                for (FilterSelections sels : filterList) {
                    sels.setChannel(filters.getChannel());
                    sels.setLocationData(filters.getLocationIds());
                    sels.setAcquisitionData(filters.getAcquisitionIds());
                    sels.setSortId(filters.getSortId());
                }
                filterList.get(position).setClassificationData(filters.getClassificationIds());
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * For -1 or a position past the last page there is no tag, so getFragmentAt returns null and
     * that side is skipped. The current page is refreshed first, then the previous one, then the
     * next.
     */
    public void refreshAdjacentPages(int position) {
        try {
            Fragment current = getFragmentAt(position);
            Fragment previous = getFragmentAt(position - 1);
            Fragment next = getFragmentAt(position + 1);
            FilterSelections filters;
            if (current != null) {
                filters = getFilterSelections(position);
                if (current instanceof ChannelFragment2) {
                    ((ChannelFragment2) current).onFilterChanged(filters, selectedPosition);
                }
            }

            if (previous != null) {
                filters = getFilterSelections(position - 1);
                if (previous instanceof ChannelFragment2) {
                    ((ChannelFragment2) previous).onFilterChanged(filters, selectedPosition);
                }
            }

            if (next != null) {
                filters = getFilterSelections(position + 1);
                if (next instanceof ChannelFragment2) {
                    ((ChannelFragment2) next).onFilterChanged(filters, selectedPosition);
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            if(fragmentTags.containsKey(position)){
                fragmentTags.remove(position);
            }
            FragmentTransaction transaction = ((Fragment) object).getFragmentManager().beginTransaction();
            transaction.remove((Fragment) object);
            transaction.commitAllowingStateLoss();
        } catch (Exception ex) {
            LogUtils.logAndRecordMessage("ProductListPagerAdapter Channel:" + channel + ", pos:" + position);
            LogUtils.logException(ex);
        }
    }

    @Override
    public int getCount() {
        // One placeholder page until classifications arrive.
        return filterList == null ? 1 : filterList.size();
    }

    @Override
    public Fragment getItem(int position) {
        FilterSelections channelFilter = getFilterSelections(position);
        ChannelEnum channel = this.channel; //app channel
        int theme = R.style.AppBaseTheme;
        // Piin pages use their own theme; all other channels use the base theme.
        if(this.channel.equals(ChannelEnum.Piin)){
            theme = R.style.AppPiinTheme;
        }

        ChannelFragment2 channelFragment = ChannelFragment2.newInstance(channel, channelFilter, position, theme);
        channelFragment.setFloatingButton(floatingButton);
        return channelFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base call may return an existing fragment, so position and floating button are set
        // again each time, and the tag is recorded for getFragmentAt.
        Object item = super.instantiateItem(container, position);
        if(item instanceof ChannelFragment2){
            ChannelFragment2 page = (ChannelFragment2) item;
            page.setPosition(position);
            page.setFloatingButton(floatingButton);
        }
        if (item instanceof Fragment) {
            Fragment f = (Fragment) item;
            fragmentTags.put(position, f.getTag());
        }
        return item;
    }

    public Fragment getFragmentAt(int index) {
        // Returns null when there is no fragment manager or no page has been instantiated at
        // index.
        if (fragmentManager != null && fragmentTags.containsKey(index)) {
            return fragmentManager.findFragmentByTag(fragmentTags.get(index));
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        if (fragmentManager != null) {
            return fragmentManager.findFragmentByTag(tag);
        }
        return null;
    }
}
