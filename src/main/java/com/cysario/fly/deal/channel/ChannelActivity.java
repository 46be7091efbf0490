/*
 * Runs a deal channel screen. The channel comes from saved state or the launching intent. A
 * ChannelFragment shows the deals, and a collapsible app bar holds a scrolling tab spinner whose
 * popup RubberView serves as either a location picker or a classification picker. Taps on the
 * action bar, tabs, rubber view and the sort/filter dialog go to a ChannelFilterPresenter, which
 * calls back through the ChannelFilterView methods here to update labels, tabs, trees and
 * selections. The rubber view's listener is swapped between a location listener and a
 * classification listener depending on which panel was opened. Most steps are wrapped in try/catch
 * that logs through LogUtils, so a failing step is skipped rather than crashing the screen.
 */
package com.cysario.fly.deal.channel;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.FlyBaseNavigationActivity;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FragmentUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.common.FilterSelections;
import com.cysario.fly.deal.ChannelLocationPrefs;
import com.cysario.fly.deal.channel.model.IHierarchicalNamedEntity;
import com.cysario.fly.home.HomeActivity;
import com.cysario.fly.widget.RubberView;
import com.cysario.fly.widget.ScrollTabSpinnerView;
import com.google.android.material.appbar.AppBarLayout;
import com.teldebex.e7plife.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as the drawer slide listener in onCreate, so the drawer and the presenter can
 * both close or refresh the panel here.
 */
public class ChannelActivity extends FlyBaseNavigationActivity implements ChannelFilterView, FlyBaseNavigationActivity.DrawerSlideListener {

    /**
     * Created in onCreate and replaced in onNewIntent; the listeners, dialog and back handling
     * below read it at event time, so they use whichever instance is current.
     */
    private ChannelFilterContract presenter;
    /**
     * Holds the ChannelFragment set by loadDealFragment; it receives the location list, the
     * selected level and applied selections.
     */
    private LocationFilterCallback dealFragment;
    /**
     * Checked through isFilterFragmentActive to decide whether tab events, applied selections and
     * Back go to the filter instead of the deal fragment; set to null in returnToMap.
     */
    private FilterCallback filterFragment;
    private ActionBar actionBar;
    private View actionBarCustomView;
    private TextView subtitleView;
    private TextView titleView;
    private ImageView arrowView;
    /**
     * True from onResume until onPause or onSaveInstanceState, and also set by onNewIntent; while
     * true, loadDealFragment returns without replacing the fragment.
     */
    private boolean isResumed;
    /**
     * Set when the presenter supplies an empty classification list; it switches
     * setLocationCoverVisible to collapsing the app bar when the cover hides.
     */
    private boolean hasNoTabs = false;
    /**
     * Lets the sort spinner skip analytics for the first onItemSelected after the dialog opens,
     * which comes from the programmatic setSelection, not the user.
     */
    private boolean spinnerSelectionTracked = false;
    private RubberView rubberView;
    private ScrollTabSpinnerView tabSpinner;
    private LinearLayout locationCover;
    private AppBarLayout appBarLayout;
    /**
     * Remembers the last state seen by the offset listener, so setIsDelayShow is called only when
     * getBottom() moves between zero and non-zero, not on every offset change.
     */
    private boolean isAppBarCollapsed;
    /**
     * Original scroll flags of the tab spinner, read in initViews; setTabScrollEnabled(true)
     * restores them and false writes 0 so the tabs stay pinned.
     */
    private int tabTopOffset;
    /**
     * Attached by refreshSelection while the rubber view shows the location tree: intermediate
     * clicks and final choices go to the presenter's location handlers, a reset closes the panel,
     * and idle scrolling is ignored.
     */
    private RubberView.SelectionListener selectionRubberListener = new RubberView.SelectionListener() {

        @Override
        public void onSelectionChanged(List<? extends RubberView.DataItem> list) {
            try {
                presenter.onLocationClicked(list);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public void onSelectionComplete(List<? extends RubberView.DataItem> list) {
            try {
                presenter.onLocationSelected(list);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public void onReset() {
            closeLocationPanel();
        }

        @Override
        public void onScrollIdle() {
        }
    };


    /**
     * Attached by showClassificationTree: clicks, completions, blank taps and idle scrolls go to
     * the presenter's classification handlers.
     */
    private RubberView.SelectionListener defaultRubberListener = new RubberView.SelectionListener() {

        @Override
        public void onSelectionChanged(List<? extends RubberView.DataItem> list) {
            try {
                presenter.onClassificationClicked(list);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public void onSelectionComplete(List<? extends RubberView.DataItem> list) {
            try {
                presenter.onClassificationSelected(list);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public void onReset() {
            try {
                presenter.onClassificationBlankClicked();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public void onScrollIdle() {
            try {
                presenter.onClassificationSlideBlank();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };


    /**
     * Set on the tabs in showClassifications. Both callbacks pass the current and previous tab
     * indices plus whether the rubber panel is finished and whether the filter fragment holds a
     * selection. This lets the presenter tell a slide from a tap.
     */
    private ScrollTabSpinnerView.OnTabSelectionListener tabSelectionListener = new ScrollTabSpinnerView.OnTabSelectionListener() {

        @Override
        public void onTabSelected(int currentIndex, int lastIndex) {
            try {
                presenter.onClassificationSlide(rubberView.isFinished(), isFilterFragmentActive(), currentIndex, lastIndex);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public void onTabClicked(View v, int currentIndex, int lastIndex) {
            try {
                presenter.onClassificationChanged(rubberView.isFinished(), isFilterFragmentActive(), currentIndex, lastIndex);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };


    @Override
    public String getScreenName() {
        // Uses the channel's tracking category, so it needs restoreChannel to have set the channel
        // on the presenter first.
        return getTrackingCategory();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The presenter must exist before restoreChannel, which stores the channel on it.
            // initViews runs before loadDealFragment and initActionBar so the view fields the
            // presenter's callbacks write into are already set.
            presenter = new ChannelFilterPresenter(this);
            setNavEnabled(true);
            restoreChannel(savedInstanceState);
            initViews();
            loadDealFragment(presenter.getChannel());
            initActionBar();
            setDrawerSlideListener(this);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Called with false when a picker popup opens and true when it closes; 0 removes every scroll
     * flag, so the tabs stop scrolling with the content.
     */
    private void setTabScrollEnabled(boolean enabled) {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) tabSpinner.getLayoutParams();
        int offset = enabled ? tabTopOffset : 0;
        params.setScrollFlags(offset);
    }

    @Override
    public void onDestroy() {
        try {
            // Runs before super.onDestroy so the presenter finishes its work while the activity is
            // still intact.
            presenter.onComplete();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        super.onDestroy();
    }


    private String getTrackingCategory() {
        return presenter.getChannel().getTrackingCat();
    }

    /**
     * Replaces the plain title with a custom view. A tap on it expands the app bar and asks the
     * presenter for the location filter, passing whether the rubber panel is finished. Also called
     * from onNewIntent, which re-inflates the custom view and re-attaches the listener.
     */
    private void initActionBar() {
        try {
            actionBar = getSupportActionBar();
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.channel_actionbar_layout);
            actionBarCustomView = actionBar.getCustomView();
            actionBarCustomView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        appBarLayout.setExpanded(true);
                        presenter.showLocationFilter(rubberView.isFinished());
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }


            });
            subtitleView = (TextView) actionBarCustomView.findViewById(R.id.channel_actionbar_subtitle);
            titleView = (TextView) actionBarCustomView.findViewById(R.id.channel_actionbar_title);
            arrowView = (ImageView) actionBarCustomView.findViewById(R.id.iv_arrow);
            // Called after the title, subtitle and arrow views are looked up, so location results
            // can be written into them.
            presenter.loadLocation();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    private void loadDealFragment(ChannelEnum channel) {
        try {
            // Skips reloading when isResumed is set, which also covers calls after onNewIntent.
            if (isResumed) {
                return;
            }
            // Starts from the channel's saved filter selections, which the presenter also receives
            // below, so fragment and presenter begin from one object.
            FilterSelections filterSelections = ChannelLocationPrefs.getFilterSelections(channel);
            // An area sent by a push or broadcast replaces the saved location of the channel.
            int area = getIntent().getIntExtra("ChannelActivity.Area", 0);
            // Only a positive area counts; the default 0 means the extra is absent. For example,
            // extra 12 turns the location list into [12].
            if (area > 0) {
                filterSelections.setLocationData(new ArrayList<>(java.util.Collections.singletonList(area)));
            }
            // The external_url extra is passed as is; getStringExtra yields null when it is
            // absent.
            ChannelFragment fragment = ChannelFragment.newInstance(channel, filterSelections, getThemeResId(), getIntent().getStringExtra("external_url"));
            this.dealFragment = fragment;
            // Replaced without a back-stack entry, so Back here goes through onBackPressed's own
            // branches rather than popping this fragment.
            FragmentUtils.replaceFragmentNoHistory(this, R.id.deals_container, fragment);
            presenter.setSelections(filterSelections);
            // Classifications are requested after the fragment and selections are in place; the
            // result reaches showClassifications.
            presenter.loadClassifications();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * False when no filter fragment exists or it has nothing selected.
     */
    private boolean isFilterFragmentActive() {
        return filterFragment != null && filterFragment.hasSelection();
    }

    @Override
    public void clearSelections() {
        // Behaves like a slide: it closes the panel only if rubberView reports finished.
        onSlide();
    }

    @Override
    public void applyFilterSelections(FilterSelections filterSelections) {
        try {
            if (isFilterFragmentActive()) {
                filterFragment.applySelections(filterSelections);
            } else if (dealFragment != null && dealFragment.hasSelection()) {
                dealFragment.applySelections(filterSelections);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    @Override
    public void showClassifications(List<? extends IHierarchicalNamedEntity> list) {
        try {
            if (dealFragment != null) {
                dealFragment.showLocations(list);
            }
            if (list.size() == 0) {
                hasNoTabs = true;
                locationCover.setVisibility(View.GONE);
                appBarLayout.setExpanded(false);
            } else {
                appBarLayout.setExpanded(true);
                List<ScrollTabSpinnerView.TabItem> tabItems = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    ScrollTabSpinnerView.TabItem tabItem = new ScrollTabSpinnerView.TabItem();
                    tabItem.setName(list.get(i).getName());
                    tabItem.setSelected(true);
                    tabItems.add(tabItem);
                }
                tabSpinner.setTabData(tabItems);
                tabSpinner.setOnTabSelectionListener(tabSelectionListener);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void showLocationLabel(String subTitle, String title) {
        try {
            titleView.setText(subTitle == null ? "" : subTitle);
            subtitleView.setText(title == null ? "" : title);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            setIntent(intent);
            isResumed = true;
            presenter = new ChannelFilterPresenter(this);
            restoreChannel(null);
            initActionBar();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void initContent(ViewGroup group) {
        try {
            ((FrameLayout) group.findViewById(R.id.container))
                    .addView(View.inflate(this, R.layout.channel_activity,null));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void refreshSelection() {
        try {
            setLocationCoverVisible(true);
            arrowView.setActivated(true);
            setTabDelayShow(false);
            rubberView.setRubberOnClickListener(selectionRubberListener);
            tabSpinner.showPopupMenu();
            setTabScrollEnabled(false);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    @Override
    public void showAcquisitionsAndSorts(final List<? extends IHierarchicalNamedEntity> acquisitions, final List<? extends IHierarchicalNamedEntity> sorts, final ArrayList<Integer> selectedPosInAcquisitions, int selectedPosInSorts) {
        final ArrayList<Integer> selectedCopy = selectedPosInAcquisitions.isEmpty() ? new ArrayList<Integer>() : new ArrayList(selectedPosInAcquisitions);
        final Dialog dialogFilter = new Dialog(this);
        final LinearLayout container = new LinearLayout(this);
        final LayoutInflater inflater = dialogFilter.getLayoutInflater();
        View view = inflater.inflate(R.layout.filter_dialog, container, false);
        dialogFilter.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogFilter.setContentView(view);

        final ViewGroup rootView = view.findViewById(R.id.channel_dialog_root);
        View spinnerView = dialogFilter.getLayoutInflater().inflate(R.layout.filter_category_draw_spinner_mode_item, rootView, false);
        final Spinner spinner = spinnerView.findViewById(R.id.dialog_spinner);
        TextView textField = spinnerView.findViewById(R.id.dialog_text);
        textField.setText("排序方式");

        List<String> spinnerItems = new ArrayList<>();
        for (int i = 0; i < sorts.size(); i++) {
            spinnerItems.add(sorts.get(i).getShortName());
        }
        // Centers the item text in both the dropdown rows and the closed spinner.
        ArrayAdapter<String> spinnerList = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_dropdown_item, spinnerItems) {
            private View centerText(View v) {
                TextView tv = v.findViewById(android.R.id.text1);
                tv.setGravity(Gravity.CENTER);
                return v;
            }

            @Override
            public View getDropDownView(int pos, View convertView, ViewGroup parent) {
                convertView = super.getDropDownView(pos, convertView, parent);
                centerText(convertView);
                return convertView;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                convertView = super.getDropDownView(position, convertView, parent);
                centerText(convertView);
                return convertView;
            }
        };
        // Reset before the adapter and initial selection are set, so the callback they trigger is
        // the one that gets skipped.
        spinnerSelectionTracked = false;
        spinner.setAdapter(spinnerList);
        spinner.setSelection(selectedPosInSorts);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (spinnerSelectionTracked) {
                    try {
                        AnalyticsTracker.sendEventWithParam(getTrackingCategory(), "篩選下拉項目_選擇", "label", sorts.get(position).getShortName());

                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
                spinnerSelectionTracked = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        rootView.addView(spinnerView);


        // Inflated before the rows so their click handlers can recolor the clear text; it is added
        // last, after the rows, so it becomes the final child.
        View itemViewTopDivider = dialogFilter.getLayoutInflater().inflate(R.layout.filter_category_drawer_multiple_mode, rootView, false);
        final TextView clearText = itemViewTopDivider.findViewById(R.id.filter_drawer_multi_clear_text);

        if (acquisitions != null && !acquisitions.isEmpty()) {
            for (int i = 0; i < acquisitions.size(); i++) {
                View itemView = dialogFilter.getLayoutInflater().inflate(R.layout.filter_category_drawer_multiple_mode_item, rootView, false);
                // The row index is kept as a string tag and parsed back in the click handler.
                itemView.setTag(String.valueOf(i));
                TextView filterCatTxt = itemView.findViewById(R.id.filter_category_item_txt);
                filterCatTxt.setText(acquisitions.get(i).getName());
                if (selectedPosInAcquisitions.contains(i)) {
                    ImageView filterCatItemCheck = (ImageView) itemView.findViewById(R.id.filter_category_item_check);
                    filterCatItemCheck.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.filter_item_checked));
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        try {
                            int itemCheckedPos = Integer.parseInt(view.getTag().toString());
                            ImageView check = (ImageView) view.findViewById(R.id.filter_category_item_check);
                            // Toggles the row. Checking enables Clear; unchecking the last
                            // selected row disables it again.
                            if (!selectedCopy.contains(itemCheckedPos)) {

                                check.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.filter_item_checked));
                                selectedCopy.add(itemCheckedPos);
                                clearText.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.nav_color_dark_green));
                                clearText.setEnabled(true);
                            } else {
                                check.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.filter_item_unchecked));
                                // indexOf finds the position of the value, because remove(int)
                                // removes by position; with [3,1], unchecking 1 gives index 1 and
                                // leaves [3].
                                selectedCopy.remove(selectedCopy.indexOf(itemCheckedPos));
                                if (selectedCopy.size() == 0) {
                                    clearText.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.gray999));
                                    clearText.setEnabled(false);
                                }
                            }

                            String labelName = ((TextView) view.findViewById(R.id.filter_category_item_txt)).getText().toString();

                            // The label reflects the state after the toggle: removed means cancel,
                            // present means select.
                            String strLabel = (!selectedCopy.contains(itemCheckedPos) ? String.format("篩選%s_取消", labelName) : String.format("篩選%s_選取", labelName));
                            AnalyticsTracker.sendEventNoParams(getTrackingCategory(), strLabel);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                });
                rootView.addView(itemView);
            }
        }

        View clearTextView = itemViewTopDivider.findViewById(R.id.filter_drawer_multi_clear_text);
        final View completeView = itemViewTopDivider.findViewById(R.id.filter_drawer_multi_complete);

        // Clear starts enabled only if the dialog opened with something already selected.
        if (selectedCopy.size() == 0) {
            clearText.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.gray999));
            clearText.setEnabled(false);
        } else {
            clearText.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.nav_color_dark_green));
            clearText.setEnabled(true);
        }
        clearTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedCopy.clear();
                // Walks child indices from 2 up to one before the last, so the footer added last
                // is skipped; with three rows after two leading children, it visits 2, 3 and 4.
                for (int i = 2; i < rootView.getChildCount() - 1; i++) {
                    View item = rootView.getChildAt(i);
                    ImageView itemCheck = item.findViewById(R.id.filter_category_item_check);
                    itemCheck.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.filter_item_unchecked));
                }
                clearText.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.gray999));
                clearText.setEnabled(false);
                try {
                    AnalyticsTracker.sendEventNoParams(getTrackingCategory(), "清除所有篩選條件");

                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
        completeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AnalyticsTracker.sendEventNoParams(getTrackingCategory(), "篩選關閉_點擊完成");
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                dialogFilter.dismiss();
                List<Integer> selectedAcquisitions = new ArrayList<>();
                // Maps selected indices to entity ids in the order they were picked; for example,
                // [2,0] gives the ids of acquisitions[2] and then acquisitions[0].
                for (int i = 0; i < selectedCopy.size(); i++) {
                    IHierarchicalNamedEntity item = acquisitions.get(selectedCopy.get(i));
                    selectedAcquisitions.add(item.getId());
                }
                // Indices, sort position and ids all go to the presenter together, after the
                // dialog is dismissed.
                presenter.setSortAndAcquisitions(selectedCopy, spinner.getSelectedItemPosition(), selectedAcquisitions);
                appBarLayout.setExpanded(true);
            }
        });
        rootView.addView(itemViewTopDivider);
        dialogFilter.show();
    }

    @Override
    public void showEmptyState() {
        try {
            presenter.openFilter();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void selectLocations(ArrayDeque<Integer> arrayDeque) {
        try {
            rubberView.setDefaultSelect(arrayDeque);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * When enabled, the drawer icon is replaced by an up arrow that triggers onBackPressed. When
     * disabled, the drawer icon comes back and syncState makes it match the drawer's state.
     */
    public void setNavigationBackEnabled(boolean enabled) {
        try {
            ActionBarDrawerToggle drawerToggle = getDrawerToggle();
            if (enabled) {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChannelActivity.this.onBackPressed();
                    }
                });
                actionBar.setDisplayHomeAsUpEnabled(true);
            } else {
                drawerToggle.setDrawerIndicatorEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(false);
                drawerToggle.syncState();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void setTabDelayShow(boolean isShow) {
        try {
            tabSpinner.setIsDelayShow(isShow);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void closeLocationPanel() {
        try {
            arrowView.setActivated(false);
            tabSpinner.dismissPopup();
            setTabScrollEnabled(true);
            setLocationCoverVisible(false);
            setTabDelayShow(false);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void showLocationTree(HashMap<Integer, HashMap<String, List<RubberView.SimpleDataItem>>> map) {
        try {
            for (int level = 0; level < map.size(); level++) {
                rubberView.setDataMap(level, map.get(level));
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void showSortedSelection(int level, FilterSelections filterSelections) {
        try {
            tabSpinner.setSelection(level);
            closeLocationPanel();
            presenter.setSelections(filterSelections);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    @Override
    public void onListScrolledDown() {
        onSlide();
    }

    @Override
    public void onSlide() {
        try {
            if (rubberView.isFinished()) {
                setTabDelayShow(false);
                closeLocationPanel();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void setLocationCoverVisible(boolean isShow) {
        // Without tabs, showing the cover expands the app bar and hiding it collapses it again.
        // With tabs, hiding uses INVISIBLE, which keeps the cover's space and leaves the app bar
        // as it is.
        try {
            if (hasNoTabs) {
                if (isShow) {
                    locationCover.setVisibility(View.VISIBLE);
                    tabSpinner.setIsDelayShow(true);
                    appBarLayout.setExpanded(true);
                } else {
                    appBarLayout.setExpanded(false);
                    locationCover.setVisibility(View.GONE);
                }
            } else {
                if (isShow) {
                    appBarLayout.setExpanded(true);
                    locationCover.setVisibility(View.VISIBLE);
                    setTabDelayShow(false);
                } else {
                    locationCover.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    @Override
    public void onBackPressed() {
        if (getDrawerLayout().isDrawerOpen(8388611)) {
            try {
                AnalyticsTracker.sendEventNoParams(getTrackingCategory(), "back_關閉主選單");
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            getDrawerLayout().closeDrawer(8388611);

        } else {
            if (rubberView != null && rubberView.isFinished()) {
                try {
                    AnalyticsTracker.sendEventNoParams(getTrackingCategory(), "back_篩選器");
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                closeLocationPanel();
            } else if (isFilterFragmentActive()) {
                try {
                    presenter.closeMap();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            } else {
                try {
                    AnalyticsTracker.sendEventNoParams(getTrackingCategory(), "back_返回首頁");
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                // Home is started before super.onBackPressed finishes this screen, so Back leads
                // to the home screen.
                startActivity(new Intent(this, HomeActivity.class));
                super.onBackPressed();
            }

        }
    }

    private void restoreChannel(Bundle bundle) {
        // Defaults to InStore. A channel in the saved bundle wins over one in the intent.
        try {
            ChannelEnum channelEnum = ChannelEnum.InStore;
            if (bundle != null && bundle.getSerializable("ChannelActivity.Channel") != null) {
                channelEnum = (ChannelEnum) bundle.getSerializable("ChannelActivity.Channel");
            } else if (getIntent() != null && getIntent().hasExtra("ChannelActivity.Channel")) {
                channelEnum = (ChannelEnum) getIntent().getExtras().getSerializable("ChannelActivity.Channel");
            }
            presenter.setChannel(channelEnum);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    private void initViews() {
        try {
            appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
            // getBottom() of zero means the app bar has scrolled fully out of view. The flag and
            // the tab's delayed show change only when crossing between zero and non-zero.
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (ChannelActivity.this.appBarLayout != null) {
                        if (appBarLayout.getBottom() == 0 && isAppBarCollapsed) {
                            isAppBarCollapsed = false;
                            tabSpinner.setIsDelayShow(true);
                        } else if (appBarLayout.getBottom() != 0 && !isAppBarCollapsed) {
                            isAppBarCollapsed = true;
                            tabSpinner.setIsDelayShow(false);
                        }
                    }
                }
            });

            tabSpinner = (ScrollTabSpinnerView) findView(R.id.scrolltabspinnerview);
            AppBarLayout.LayoutParams p = (AppBarLayout.LayoutParams) tabSpinner.getLayoutParams();
            // Saved here so setTabScrollEnabled can put back exactly the flags the layout
            // declared.
            tabTopOffset = p.getScrollFlags();

            locationCover = (LinearLayout) findView(R.id.channel_location_cover);
            // Returning true consumes every touch on the cover, so taps do not reach the content
            // beneath. performClick on ACTION_UP keeps the click path for accessibility.
            locationCover.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.performClick();
                    }
                    Log.d("channel", "");
                    return true;
                }
            });
            // The rubber view belongs to the tab spinner, so this must follow the spinner lookup.
            rubberView = tabSpinner.getRubberView();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void showLocationError() {
        try {
            arrowView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void showLocationFound() {
        try {
            subtitleView.setVisibility(View.VISIBLE);
            arrowView.setActivated(false);
            arrowView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void returnToMap(FilterSelections filterSelections, int newLevel) {
        try {
            setNavigationBackEnabled(false);
            showLocationFound();
            closeLocationPanel();
            super.onBackPressed();
            filterFragment = null;
            dealFragment.setSelectedLevel(newLevel);
            dealFragment.applySelections(filterSelections);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void selectClassification(int level) {
        try {
            closeLocationPanel();
            if (dealFragment == null || (filterFragment != null && filterFragment.hasSelection())) {
                tabSpinner.setSelection(level);
            } else {
                dealFragment.setSelectedLevel(level);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void showClassificationTree() {
        try {
            arrowView.setActivated(false);
            setTabDelayShow(true);
            rubberView.setRubberOnClickListener(defaultRubberListener);
            tabSpinner.showPopupMenu();
            setTabScrollEnabled(false);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies a fade every time the screen resumes, not only on first entry.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        isResumed = true;
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        isResumed = false;
        super.onSaveInstanceState(bundle);
        bundle.putSerializable("ChannelActivity.Channel", presenter.getChannel());
    }
}
