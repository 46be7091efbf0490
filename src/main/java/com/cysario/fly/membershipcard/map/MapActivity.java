/*
 * Hosts the membership card map screen. onCreate reads the title, filter selections, category id
 * and map mode from the intent, fills in defaults, sets up the toolbar, tab spinner and presenter,
 * then adds one of two map fragments under a single tag. MapPresenterImpl loads classifications
 * and calls back through the MapView methods here to fill the tabs, open or close the rubber popup
 * and push filter changes. Tab and popup events flow the other way, through tabListener and
 * rubberListener into the presenter. Filter changes reach the map through rfCardPresenter, which
 * is the MembershipCardMapFragment in the normal mode and stays null in the user card mode.
 */
package com.cysario.fly.membershipcard.map;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.common.FilterSelections;
import com.cysario.fly.deal.channel.FilterCallback;
import com.cysario.fly.deal.channel.LocationFilterCallback;
import com.cysario.fly.deal.channel.model.IHierarchicalNamedEntity;
import com.cysario.fly.map.ProductMapFragment;
import com.cysario.fly.widget.RubberView;
import com.cysario.fly.widget.ScrollTabSpinnerView;
import com.teldebex.e7plife.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * MapActivity - Hosts the membership card map fragment and its classification tabs.
 */
public class MapActivity extends FlyBaseToolbarActivity implements MapView {

    /**
     * Created once in initPresenter; onDestroy calls its onComplete so a pending load is disposed.
     */
    private MapPresenter mapPresenter;
    /**
     * Every use is guarded by a null check, so while it is null, tab moves go to tabSpinnerView
     * and filter changes go only to rfCardPresenter.
     */
    private LocationFilterCallback channelPresenter;
    /**
     * Set to the normal-mode map fragment in onCreate; isChannelOpen and onFilterSelected depend
     * on it, and in user card mode it stays null.
     */
    private FilterCallback rfCardPresenter;
    private String title; // map title.
    /**
     * Filter state handed to the fragment and, through setSelections, to the presenter; built by
     * buildFilterSelections when the intent carries none.
     */
    private FilterSelections selections;
    /**
     * True selects SimpleMembershipCardMapFragment and hides the tab spinner.
     */
    private boolean isUserMembershipCardMap = false;
    /**
     * Fixed to RFCard, so buildFilterSelections takes its RFCard branch and the presenter loads
     * RFCard classifications.
     */
    private ChannelEnum channel = ChannelEnum.RFCard;
    /**
     * Defaults to 0 when the intent has no value; it seeds the classification filter and picks the
     * initially selected tab in showClassifications.
     */
    private int categoryId;
    private ScrollTabSpinnerView tabSpinnerView;
    private RubberView rubberView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pick up incoming data.
        title = this.getIntent().getStringExtra("key_map_title");
        selections = (FilterSelections) this.getIntent().getSerializableExtra("Key_map_filter_selections");
        categoryId = getIntent().getIntExtra("Key_map_category_id", 0);
        isUserMembershipCardMap = this.getIntent().getBooleanExtra("key_is_user_membershipcard_map", false);

        // Order matters: defaults must exist before the title goes to the action bar and the
        // selections go to the fragment, views must be found before the branch below hides the
        // spinner, and the presenter must exist before setSelections at the end.
        initFilterDefaults();
        setupActionBar(title);
        initViews();
        initPresenter();
        try {
            ProductMapFragment fragment;
            if (isUserMembershipCardMap) {
                this.tabSpinnerView.setVisibility(View.GONE);
                // Reuses a fragment already registered under the tag instead of creating a second
                // one; a fragment of the other type under that tag makes the cast throw, which the
                // catch below logs.
                fragment = (SimpleMembershipCardMapFragment) findFragment("MembershipCardMapFragment");
                if (fragment == null) {
                    // Missing coordinate extras fall back to 0, 0.
                    fragment = SimpleMembershipCardMapFragment.newInstance(
                            this.getIntent().getDoubleExtra("default_map_lat", 0),
                            this.getIntent().getDoubleExtra("default_map_lon", 0),
                            this.getThemeResId());
                }
            } else {
                MembershipCardMapFragment mapFragment = findFragment("MembershipCardMapFragment");
                fragment = mapFragment;
                if (fragment == null) {
                    mapFragment = MembershipCardMapFragment.newInstance(this.channel,
                            this.selections,
                            this.getIntent().getDoubleExtra("default_map_lat", 0),
                            this.getIntent().getDoubleExtra("default_map_lon", 0),
                            this.getThemeResId());
                    fragment = mapFragment;
                }
                // Assigned whether the fragment was found or newly created, so tab filter changes
                // reach the map that is actually shown.
                rfCardPresenter = mapFragment;
            }
            // The fragment is put on the back stack even though the flag is false, because
            // replaceFragment always calls addToBackStack; see onBackPressed.
            replaceFragment(R.id.map_container, fragment, "MembershipCardMapFragment", false);
        } catch (Exception | Error e) {
            LogUtils.logException(e);
        }
        // Must follow initPresenter; the classifications this load produces come back through
        // showClassifications.
        mapPresenter.setSelections(this.selections);
        mapPresenter.loadClassifications();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapPresenter != null) {
            // Disposes the pending classifications request and releases the model.
            mapPresenter.onComplete();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts as back, which finishes the activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("unchecked")
    private <T> T findFragment(String _tag) {
        T f = null;
        Fragment _frag = getSupportFragmentManager().findFragmentByTag(_tag);
        if (_frag != null) {
            f = (T) _frag;
        }
        return f;
    }

    private void setupActionBar(String actionBarTitle) {
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle(actionBarTitle);
    }

    /**
     * Replaces a null or empty title with a fixed default, and builds selections from channel and
     * categoryId when the intent had none.
     */
    private void initFilterDefaults() {
        if (FlyTextUtils.isNullOrEmpty(title)) {
            title = "熟客17來";
        }
        if (selections == null) {
            selections = buildFilterSelections(this.channel, categoryId);
        }
    }

    private void initPresenter() {
        if (mapPresenter == null) {
            mapPresenter = new MapPresenterImpl(this, ModelFactory.createMembershipCardModel());
            mapPresenter.setChannel(this.channel);
        }
    }

    /**
     * rubberView comes from the spinner and is used by setDefaultSelection, setDataMap, expand and
     * the tab listener.
     */
    private void initViews() {
        this.tabSpinnerView = (ScrollTabSpinnerView) findView(R.id.scrolltabspinnerview);
        this.rubberView = this.tabSpinnerView.getRubberView();
    }

    /**
     * True when the map fragment reports a selection; it is passed to the presenter as
     * isSelectionChanged, so a tab change rewrites the classification filter only when this holds.
     */
    private boolean isChannelOpen() {
        return rfCardPresenter != null && rfCardPresenter.hasSelection();
    }

    /**
     * Puts the fragment into the container and records the transaction on the back stack under its tag.
     *
     * @param id             Container id.
     * @param fragment       Fragment for the container.
     * @param tag            Tag for the fragment and the back stack entry.
     * @param addToBackStack if true, the fragment currently in the container is also handed to the transaction.
     */
    private void replaceFragment(int id, Fragment fragment, String tag, boolean addToBackStack) {
        try {
            FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
            // Uses add, not replace, so any fragment already in the container stays attached.
            tran.add(id, fragment, tag);
            if (addToBackStack) {
                tran.hide(getSupportFragmentManager().findFragmentById(id));
            }

            tran.addToBackStack(tag);
            // commit schedules the transaction asynchronously; an exception such as committing
            // after state save is caught and logged.
            tran.commit();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Only turns the spinner arrow; expand passes true and collapse passes false.
     */
    public void setTabSpinnerLoading(boolean loading) {
        try {
            this.tabSpinnerView.setArrowExpanded(loading);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Reads the stored location id for the channel from the default shared preferences, with a
     * per-channel fallback; for RFCard it also makes defaultCategoryId the only classification. -1
     * marks no location, so a channel outside the listed ones gets null location and
     * classification lists. Example: RFCard, categoryId 5 and nothing stored give locationIds [0]
     * and classificationIds [5].
     */
    public FilterSelections buildFilterSelections(ChannelEnum channel, int defaultCategoryId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FlyApp.getInstance());
        int defaultLocationId = -1;
        List<Integer> classificationIds = null;

        if (channel.equals(ChannelEnum.Spa)) {
            defaultLocationId = sp.getInt("CHANNEL_SPA_LOCATION_ID", 142);
        } else if (channel.equals(ChannelEnum.Immediate)) {
            defaultLocationId = sp.getInt("CHANNEL_IMMEDIATE_LOCATION_ID", 94);
        } else if (channel.equals(ChannelEnum.InStore)) {
            defaultLocationId = sp.getInt("CHANNEL_INSTORE_LOCATION_ID", 94);
        } else if (channel.equals(ChannelEnum.Shin_kong)) {
            defaultLocationId = sp.getInt("CHANNEL_SHINKONG_LOCATION_ID", 2162);
        } else if (channel.equals(ChannelEnum.Travel)) {
            defaultLocationId = sp.getInt("CHANNEL_TRAVEL_LOCATION_ID", 90);
        } else if (channel.equals(ChannelEnum.RFCard)) {
            defaultLocationId = sp.getInt("CHANNEL_RFCARD_LOCATION_ID", 0);
            classificationIds = new ArrayList<>();
            classificationIds.add(defaultCategoryId);
        }

        List<Integer> locationIds = null;
        if (defaultLocationId != -1) {
            locationIds = new ArrayList<>();
            locationIds.add(defaultLocationId);
        }
        return new FilterSelections(channel, locationIds, classificationIds, 0, null);
    }

    @Override
    public void onBackPressed() {
        // Calls finish instead of super because every map fragment is pushed on the back stack,
        // and the default back handling would first pop it and leave an empty container.
        finish();
    }

    /**
     * Both ResultListener callbacks do nothing on this screen.
     */
    @Override
    public void onCancel() {
    }

    @Override
    public void onResult(String category, boolean selected) {
    }

    @Override
    public void onFilterSelected(FilterSelections selections) {
        // Sends the presenter's updated selections to the map fragment when it has a selection,
        // otherwise to channelPresenter if that has one; when neither does, the change is dropped.
        try {
            if (isChannelOpen()) {
                rfCardPresenter.applySelections(selections);
            } else if (channelPresenter != null && channelPresenter.hasSelection()) {
                channelPresenter.applySelections(selections);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void showClassifications(List<? extends IHierarchicalNamedEntity> classifications) {
        try {
            if (channelPresenter != null) {
                channelPresenter.showLocations(classifications);
            }
            // An empty list leaves the tabs and the listener untouched.
            if (classifications.size() != 0) {
                List<ScrollTabSpinnerView.TabItem> list = new ArrayList<>();
                for (int i = 0; i < classifications.size(); i++) {
                    ScrollTabSpinnerView.TabItem tabItem = new ScrollTabSpinnerView.TabItem();
                    tabItem.setName(classifications.get(i).getName());
                    tabItem.setSelected(true);
                    list.add(tabItem);
                    // Selects the tab whose id equals categoryId, before setTabData runs: ids [3,
                    // 7, 9] with categoryId 7 select index 1, and no match leaves the spinner's
                    // current selection.
                    if (categoryId == classifications.get(i).getId()) {
                        tabSpinnerView.setSelection(i);
                    }
                }
                tabSpinnerView.setTabData(list);
                // Once this is attached, tab swipes and clicks reach the presenter through
                // tabListener.
                tabSpinnerView.setOnTabSelectionListener(tabListener);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void setDefaultSelection(ArrayDeque<Integer> indexPath) {
        try {
            // indexPath holds one position per level, as built by resolveIndexPath.
            rubberView.setDefaultSelect(indexPath);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void expand() {
        try {
            setTabSpinnerLoading(true);
            // The listener is attached on each expand, before the popup shows, so popup events
            // reach the presenter.
            rubberView.setRubberOnClickListener(rubberListener);
            tabSpinnerView.showPopupMenu();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void collapse() {
        try {
            // Dismisses the popup before resetting the arrow; the presenter reaches this directly
            // and also through selectTab.
            tabSpinnerView.dismissPopup();
            setTabSpinnerLoading(false);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void setDataMap(HashMap<Integer, HashMap<String, List<RubberView.SimpleDataItem>>> data) {
        try {
            // Reads keys 0 to size-1, which matches the level numbers buildDataMap writes,
            // counting from 0 with no gaps.
            for (int i = 0; i < data.size(); i++) {
                rubberView.setDataMap(i, data.get(i));
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void selectTab(int index) {
        try {
            // Closes the popup first, then moves channelPresenter to the level when it exists and
            // the map fragment has no selection; otherwise it moves the spinner tab.
            collapse();
            if ((this.channelPresenter != null && (rfCardPresenter == null || !rfCardPresenter.hasSelection()))) {
                channelPresenter.setSelectedLevel(index);
            } else {
                tabSpinnerView.setSelection(index);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void initContent(ViewGroup container) {
        try {
            // Inflates map_activity into the frame with id container inside the given group.
            FrameLayout layout = container.findViewById(R.id.container);
            layout.addView(View.inflate(this, R.layout.map_activity, null));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Tab events pass rubberView.isFinished() as isOpen and isChannelOpen() as isSelectionChanged;
     * swipes and clicks go to separate presenter methods, which log different analytics events.
     */
    private ScrollTabSpinnerView.OnTabSelectionListener tabListener = new ScrollTabSpinnerView.OnTabSelectionListener() {
        @Override
        public void onTabSelected(int position, int prevPosition) {
            try {
                mapPresenter.onClassificationSwiped(rubberView.isFinished(), isChannelOpen(), position, prevPosition);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public void onTabClicked(View v, int position, int prevPosition) {
            try {
                mapPresenter.onClassificationClicked(rubberView.isFinished(), isChannelOpen(), position, prevPosition);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    /**
     * Popup callbacks: an idle scroll and a reset are tracked and a reset also collapses the
     * popup, each selection change is tracked, and completion applies the chosen path as the
     * filter.
     */
    private RubberView.SelectionListener rubberListener = new RubberView.SelectionListener() {
        @Override
        public void onScrollIdle() {
            try {
                mapPresenter.onClassificationSwipeBlank();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public void onReset() {
            try {
                mapPresenter.onClassificationBlankClick();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public void onSelectionChanged(List<? extends RubberView.DataItem> selectData) {
            try {
                mapPresenter.trackClassificationItemClick(selectData);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public void onSelectionComplete(List<? extends RubberView.DataItem> selectData) {
            try {
                mapPresenter.onClassificationSelectionEnd(selectData);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };
}
