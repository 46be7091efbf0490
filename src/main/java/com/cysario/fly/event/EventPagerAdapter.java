/*
 * Supplies one EventFragment per EventPromoQuery to a ViewPager. Queries are appended with
 * addEvent, and getItem builds each fragment from its query. instantiateItem pushes the current
 * query values into the fragment it gets back, which may be reused, and records that fragment's
 * tag by position. updateEvent and scrollPageToTop use those tags to find live fragments through
 * the FragmentManager. destroyItem removes a page's fragment entirely unless its state is already
 * saved.
 */
package com.cysario.fly.event;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.event.model.EventInfoDTO;
import com.cysario.fly.event.model.EventPromoQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventPagerAdapter extends FragmentPagerAdapter {
    private List<EventPromoQuery> events;
    /**
     * Maps page position to fragment tag. It is filled only in instantiateItem, so pages never
     * instantiated cannot be reached.
     */
    private HashMap<Integer, String> fragmentTags;
    private FragmentManager fragmentManager;
    private int mode;

    public EventPagerAdapter(FragmentManager fm, int mode) {
        super(fm);
        events = new ArrayList<>();
        fragmentTags = new HashMap<>();
        fragmentManager = fm;
        this.mode = mode;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            // Committing a transaction after the state is saved throws IllegalStateException, so
            // removal is skipped in that case.
            if (((EventFragment) object).isStateSaved())
                return;

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove((Fragment) object);
            transaction.commit();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns the fragment already registered for this position, or a new one
        // from getItem.
        Object fragment = super.instantiateItem(container, position);

        if (fragment instanceof Fragment) {
            EventFragment eventFragment = (EventFragment) fragment;
            EventPromoQuery query = events.get(position);
            // Resyncs a reused fragment with any query edits made since it was created. The
            // fragment reloads only if a value changed. The query's event must be non-null here.
            eventFragment.updateArguments(query.getEventId(), query.getCategory(), query.getSubCategory(),
                    query.getEvent().getType());
            fragmentTags.put(position, eventFragment.getTag());
        }
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        return EventFragment.newInstance(events.get(position), mode);
    }

    /**
     * Always edits the stored query. The live fragment is updated only when its tag is known, it
     * still exists, and the new id is positive.
     */
    public void updateEvent(int pos, int id, String pcode, String pcategory) {
        EventPromoQuery query = events.get(pos);
        query.setEventId(id);
        query.setCategory(pcode);
        query.setSubCategory(pcategory);

        if (fragmentManager != null && fragmentTags.containsKey(pos)) {
            EventFragment fragment = (EventFragment) fragmentManager.findFragmentByTag(fragmentTags.get(pos));
            if (fragment != null && id > 0)
                fragment.updateArguments(id, pcode, pcategory, query.getEvent().getType());
        }
    }

    /**
     * getCount grows at once, but the ViewPager shows the new page only after the caller calls
     * notifyDataSetChanged.
     */
    public void addEvent(int id, String pcode, String pcategory, EventInfoDTO event) {
        EventPromoQuery query = new EventPromoQuery();
        query.setEventId(id);
        query.setCategory(pcode);
        query.setSubCategory(pcategory);
        query.setEvent(event);
        events.add(query);
    }

    /**
     * Does nothing for pages without a recorded tag or whose fragment is gone.
     */
    public void scrollPageToTop(int position) {
        if (fragmentManager != null && fragmentTags.containsKey(position)) {
            EventFragment fragment = (EventFragment) fragmentManager.findFragmentByTag(fragmentTags.get(position));
            if (fragment != null)
                fragment.scrollToTop();
        }
    }
}
