/*
 * Hosts a swipeable pager of deal list pages for one sales channel, with pull-to-refresh, a
 * floating button and a search menu entry. The arguments bundle holds the state that outlives the
 * view: the channel, the current filters, the classification list and a campaign name. The
 * lifecycle runs in a fixed order. onAttach picks up the activity callback, onCreate reads the
 * channel, onCreateView builds the ChannelPagerAdapter and pager, and onActivityCreated creates
 * the CurationLoaderImpl and starts the first curation load. Filter changes arrive through
 * applySelections, are saved back into the arguments and pushed to the adapter, which refreshes
 * the visible page and its neighbours.
 */
package com.cysario.fly.deal.channel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.ChannelEnum;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.common.FilterSelections;
import com.cysario.fly.deal.channel.model.IHierarchicalNamedEntity;
import com.cysario.fly.deal.channel.widget.CustomSwipeToRefresh;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.order.model.EmptyDTO;
import com.cysario.fly.search.SearchActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class ChannelFragment extends BaseFragment implements ChannelView2, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created in onActivityCreated, so it is null while the view is first built; onDestroyView
     * checks for that.
     */
    private CurationLoader curationLoader;
    private ViewPager viewPager;
    private CustomSwipeToRefresh refreshLayout;
    private ProgressDialog progressDialog;
    /**
     * Set in onAttach only when the host activity implements ChannelFilterView; it stays null
     * otherwise.
     */
    private ChannelFilterView activityCallback;
    /**
     * Index of the last selected page, compared with each newly selected page to tell the swipe
     * direction for analytics.
     */
    private int currentPosition = 0;
    /**
     * InStore only until onCreate replaces it with the "channel" argument.
     */
    private ChannelEnum channel = ChannelEnum.InStore;
    private ChannelPagerAdapter pagerAdapter;
    private FloatingActionButton floatingButton;

    /**
     * These argument keys are read back by getClassifications, getFilterSelections, onCreate and onActivityCreated, so
     * the names must stay in sync. "classification" starts as an EmptyDTO placeholder until
     * showLocations stores a real list.
     */
    public static ChannelFragment newInstance(ChannelEnum channel, FilterSelections filters, int themeId, String campaignName) {
        ChannelFragment fragment = new ChannelFragment();
        fragment.setPageTheme(themeId);
        fragment.getArguments().putSerializable("channel", channel);
        fragment.getArguments().putSerializable("filter", filters);
        fragment.getArguments().putSerializable("classification", new EmptyDTO());
        fragment.getArguments().putSerializable("campaignData", campaignName);
        return fragment;
    }

    /**
     * Returns null while the argument still holds the EmptyDTO placeholder or nothing, so callers
     * treat both as "no classifications yet".
     */
    private ArrayList<IHierarchicalNamedEntity> getClassifications() {
        Object stored = getArguments().getSerializable("classification");
        if (stored != null && !(stored instanceof EmptyDTO)) {
            return (ArrayList<IHierarchicalNamedEntity>) stored;
        }
        return null;
    }

    private FilterSelections getFilterSelections() {
        return (FilterSelections) getArguments().getSerializable("filter");
    }

    /**
     * Connects the swipe layout to this fragment's onRefresh and creates the progress dialog; any
     * failure here is only logged.
     */
    private void setupRefresh() {
        try {
            refreshLayout = (CustomSwipeToRefresh) findCachedView(R.id.products_refresh);
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refresh_loading_colors));

            progressDialog = AlertDialogHelper.createProgressDialog(getActivity());
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Requests curations for the channel and the first selected location, with 0 given as the
     * default id; CurationLoaderImpl sends no area filter for an id of 0.
     */
    private void loadCurations() {
        try {
            FilterSelections filters = getFilterSelections();
            int locationId = FlyTextUtils.getItemOrDefault(filters.getLocationIds(), 0, true, 0);
            curationLoader.loadCurations(channel.getId(), locationId);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            LayoutInflater themeInflater = createThemedInflater(getActivity(), getPageTheme());

            View view = themeInflater.inflate(R.layout.channel_content_list_fragment, container, false);
            setRootView(view);

            floatingButton = (FloatingActionButton) findCachedView(R.id.channel_floating_btn);

            setHasOptionsMenu(true); //set visible in this fragment

            // The adapter starts from the saved filters, which hold either the initial filters or
            // the last ones stored by saveFilters, so a recreated view keeps the user's selection.
            pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager(), channel, getFilterSelections());

            // These five channels get no floating button; for them the adapter's button stays
            // null, so their pages receive null.
            if (channel.equals(ChannelEnum.FamilyMart)
                    || channel.equals(ChannelEnum.Immediate)
                    || channel.equals(ChannelEnum.LastDay)
                    || channel.equals(ChannelEnum.ShinKongDelivery)
                    || channel.equals(ChannelEnum.Shin_kong)) {
                floatingButton.hide();
            } else {
                floatingButton.show();
                floatingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activityCallback.showEmptyState();
                    }
                });
                // Handing the button to the adapter lets each page it creates or reattaches
                // receive the same button.
                pagerAdapter.setFloatingButton(floatingButton);
            }

            // On first creation this is null and the adapter keeps a single page; on a recreated
            // view the saved list rebuilds one page per classification before the adapter is
            // attached.
            ArrayList<IHierarchicalNamedEntity> classifications = getClassifications();
            showLocations(classifications);

            viewPager = (ViewPager) findCachedView(R.id.viewPager);
            // Pull-to-refresh is disabled while a finger is down or moving on the pager, so
            // horizontal swipes do not start a refresh, and re-enabled on ACTION_UP or ACTION_CANCEL. Returning
            // false leaves the event to the pager.
            viewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            refreshLayout.setEnabled(false);
                            v.performClick();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            refreshLayout.setEnabled(true);
                        default:
                            break;
                    }
                    return false;
                }
            });
            viewPager.addOnPageChangeListener(pageChangeListener);
            viewPager.setAdapter(pagerAdapter);
            // setupRefresh runs after the touch listener is installed; that listener only reads
            // refreshLayout once a touch arrives, by which time the layout has been found.
            setupRefresh();
            return view;
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        // Reached only when something above threw; the exception has already been logged.
        return null;
    }

    /**
     * Sends a swipe direction event for analytics, then tells the activity which page and filters
     * are now shown.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            try {
                // Example: moving from page 1 to page 2 sends the first event with label "2" and
                // previous "1". Moving back sends the second event with the same keys. Reselecting
                // the same index sends nothing.
                if (position > currentPosition) {
                    AnalyticsTracker.sendEventWithPairs(channel.getTrackingCat(),
                            "\u5217\u8868\u5de6\u6ed1\u5230\u53f3",
                            "label", String.valueOf(position),
                            "previous", String.valueOf(currentPosition));
                } else if (position < currentPosition) {
                    AnalyticsTracker.sendEventWithPairs(channel.getTrackingCat(),
                            "\u5217\u8868\u53f3\u6ed1\u5230\u5de6",
                            "label", String.valueOf(position),
                            "previous", String.valueOf(currentPosition));
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }

            try {
                // Looks up the page at the previous position before currentPosition is updated; if
                // no such page is tracked, the adapter's selected position is set to 0 and later
                // passed to pages on refresh.
                ChannelFragment2 pageFragment = (ChannelFragment2) pagerAdapter.getFragmentAt(currentPosition);
                if(pageFragment == null){
                    pagerAdapter.setSelectedPosition(0);
                }
                currentPosition = position;
                FilterSelections filters = pagerAdapter.getFilterSelections(position);
                // If activityCallback is null the resulting exception is caught and logged below.
                activityCallback.showSortedSelection(position, filters);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroyView() {
        try {
            // Cancels a visible dialog and lets the loader dispose its request and drop cached
            // curations before the view is torn down.
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            if (curationLoader != null) {
                curationLoader.onComplete();
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        try {
            // Stops the pull spinner at once; the curation reload and the page refreshes then run
            // without it.
            refreshLayout.setRefreshing(false);
            loadCurations();
            //update the 3 pages
            pagerAdapter.refreshAdjacentPages(viewPager.getCurrentItem());
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void setSelectedLevel(int level) {
        try {
            // A local that shadows the field; the field is only updated in onPageSelected.
            int currentPosition = viewPager.getCurrentItem();
            // Only changes pages when the level differs from the shown page.
            if (currentPosition != level) {
                viewPager.setCurrentItem(level);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Sends the page view with the campaign name, then creates the loader here, after the
            // view exists, and starts the first curation load.
            String campaignName = (String) getArguments().getSerializable("campaignData");
            AnalyticsTracker.sendAppViewWithData(channel.getTrackingChannelPV(), campaignName);
            curationLoader = new CurationLoaderImpl(this);
            loadCurations();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onCurationsFailed() {
        // On a failed curation request, each tracked page is asked to update its curation with the
        // adapter's selected position.
        pagerAdapter.refreshFragments();
    }

    @Override
    public boolean hasSelection() {
        // Reports a selection as possible only while the fragment is attached to its activity.
        return isAdded();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ChannelFilterView) {
            activityCallback = (ChannelFilterView) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before onCreateView, because the adapter, the floating button choice and the
        // analytics all depend on it.
        channel = (ChannelEnum) getArguments().getSerializable("channel");
    }

    public void saveFilters(FilterSelections filters) {
        // Stores a clone rather than the caller's object.
        FilterSelections dest = (FilterSelections) filters.clone();
        getArguments().putSerializable("filter", dest);
    }

    @Override
    public void applySelections(FilterSelections filters) {
        try {
            boolean locationChanged = false;
            // Location changes matter only for InStore and Immediate; other channels never reload
            // curations here.
            if (channel.equals(ChannelEnum.InStore) || channel.equals(ChannelEnum.Immediate)) {
                FilterSelections currentFilters = getFilterSelections();
                try {
                    // Both sides default to -1, so two empty location lists compare equal.
                    // Example: saved [5] and new [7] compare 5 with 7, so locationChanged is true
                    // and curations reload for location 7.
                    Integer currentId = FlyTextUtils.getItemOrDefault(currentFilters.getLocationIds(), 0, true, -1);
                    Integer locationId = FlyTextUtils.getItemOrDefault(filters.getLocationIds(), 0, true, -1);
                    locationChanged = !currentId.equals(locationId);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
            // Saving first matters, because loadCurations reads the location from the saved
            // arguments.
            saveFilters(filters);
            if (locationChanged) {
                loadCurations();
            }
            // The adapter copies the shared filter fields to every page and the classification
            // only to the current page, then refreshes that page and its neighbours.
            int currentItem = viewPager.getCurrentItem();
            pagerAdapter.updateFilters(filters, currentItem);
            pagerAdapter.refreshAdjacentPages(currentItem);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void showLocations(List<? extends IHierarchicalNamedEntity> classifications) {
        try {
            // Null or empty lists are ignored, keeping the previous classifications and pages.
            if (classifications != null && classifications.size() > 0) {
                // Only an ArrayList can be stored; any other List type fails this cast, the
                // exception is logged, and nothing changes.
                ArrayList<IHierarchicalNamedEntity> list = (ArrayList<IHierarchicalNamedEntity>) classifications;
                getArguments().putSerializable("classification", list);
                // pagerAdapter is null when this runs before onCreateView; the list is still saved
                // and applied when the view is built.
                if (pagerAdapter != null) {
                    pagerAdapter.setClassifications(classifications);
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.product_action, menu);
        // Search is hidden for Immediate, LastDay and FamilyMart; every other channel opens
        // SearchActivity scoped to its channel id.
        if(channel.equals(ChannelEnum.Immediate) || channel.equals(ChannelEnum.LastDay) || channel.equals(ChannelEnum.FamilyMart)) {
            MenuItem itemSearch = menu.findItem(R.id.action_deal_search);
            itemSearch.setVisible(false);
        } else {
            MenuItem item = menu.findItem(R.id.action_deal_search);
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Logs the click, then opens search for this channel; returning true marks the
                    // click as handled.
                    AnalyticsTracker.sendEventNoParams(channel.getTrackingCat(), "\u9ede\u64ca\u641c\u5c0b");
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    intent.putExtra("searchChannel", channel.getId());
                    startActivity(intent);
                    return true;
                }
            });
        }

    }
}
