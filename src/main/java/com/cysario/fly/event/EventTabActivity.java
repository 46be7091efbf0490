/*
 * Hosts either one event or a curation list of events as swipeable pages under a tab spinner with
 * a drill-down category picker (RubberView). handleIntentArgs reads the launch extras, picks the
 * mode and asks EventInfoPresenter to load data, and the presenter answers through the
 * EventInfoView callbacks such as showEventInfo, showCurationList, showLoadError and the loading
 * and share methods. Those callbacks build the tab items and a level-by-level map of picker items,
 * then inflate the ViewPager. Tab taps, page swipes and picker selections all update the shared
 * selectedIndex and selectionByTab, and dispatchSelection turns a picker path into a page update
 * on the adapter. Reload clears that shared state and reruns the same setup order as onCreate.
 */
package com.cysario.fly.event;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.event.cashcoupon.CashCouponDiscountActivity;
import com.cysario.fly.event.model.EventCategoryDTO;
import com.cysario.fly.event.model.EventInfoDTO;
import com.cysario.fly.event.presenter.EventInfoPresenter;
import com.cysario.fly.event.view.EventInfoView;
import com.cysario.fly.home.HomeActivity;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.widget.RubberView;
import com.cysario.fly.widget.ScrollTabSpinnerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows a single event or a curation list of events as tabbed pages.
 */
public class EventTabActivity extends FlyBaseActivity implements EventInfoView {


    private String TAG;
    /**
     * Hidden when the menu is inflated and shown by showEventInfo only if the event has a discount
     * or a description; it stays null until the menu exists, so callers must check it.
     */
    MenuItem infoMenuItem;
    /**
     * Created once in onCreateOptionsMenu, so showShareInfo does nothing if it runs before the
     * options menu is built.
     */
    private ShareDialog2 popupDialog;
    private ProgressDialog progressDialog;
    /**
     * Posts the delayed discount-screen launch; onDestroy removes its pending callbacks so the
     * launch cannot fire after the activity is gone.
     */
    private final Handler discountHandler = new Handler();
    private ViewPager viewPager;
    private EventPagerAdapter pagerAdapter;
    /**
     * Curation events in tab order; initViewPager pairs each top-level picker item with the entry
     * at the same position.
     */
    private List<EventInfoDTO> eventInfoList;
    /**
     * The single event being shown; initViewPager and applyEventSelection read it in SingleEvent
     * mode, so it must be set by showEventInfo first.
     */
    private EventInfoDTO eventInfo;
    /// presenter
    private EventInfoPresenter presenter;
    private FloatingActionButton scrollTopButton;
    /// event type
    private EventDataType dataType;
    private ScrollTabSpinnerView tabSpinner;
    /// 連線失敗物件
    private TextView reloadButton;
    private AppBarLayout appBar;
    /**
     * Index of the current tab and page; -1 means none, so the first tab chosen always counts as a
     * change.
     */
    int selectedIndex;


    /**
     * Tab index to the list of positions handed to the picker's setDefaultSelect when that tab
     * becomes active; new tabs are seeded with just their own index.
     */
    HashMap<Integer, List<Integer>> selectionByTab;
    /**
     * Picker data keyed by depth level, then by a parent path string, then the items under it.
     * Level 0 uses key "" for the top items, and each deeper key appends the child's index to its
     * parent's key, e.g. the children of top item 2 sit at level 1 under "2" and the children of
     * its item 1 at level 2 under "21".
     */
    HashMap<Integer, HashMap<String, List<RubberView.SimpleDataItem>>> rubberDataByTab;
    //-----------------------------------------------------------------------------------------------------------
    //  [Overrides]
    //-----------------------------------------------------------------------------------------------------------

    public EventTabActivity() {
        TAG = getClass().getSimpleName();
        // Default mode until handleIntentArgs reads the intent.
        dataType = EventDataType.SingleEvent;
        // -1 so any real tab index differs from it in the selection listeners.
        selectedIndex = -1;
        selectionByTab = new HashMap<>();
        rubberDataByTab = new HashMap<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.event_tab_activity);
        // Presenter and views are prepared first because handleIntentArgs, which runs last,
        // triggers presenter work whose callbacks use the tab spinner, app bar and action bar set
        // up here.
        initPresenter();
        initTabSpinner();
        initToolbar();
        handleIntentArgs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.event_tab_action, menu);
        infoMenuItem = menu.findItem(R.id.action_info);
        // Kept hidden until showEventInfo knows whether the event has rules or a discount to show.
        infoMenuItem.setVisible(false);
        if (popupDialog == null) {
            popupDialog = new ShareDialog2(this);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels presenter work, drops any pending discount launch and dismisses a visible
        // progress dialog so it does not outlive the window.
        presenter.cancel();
        discountHandler.removeCallbacksAndMessages(null);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before a presenter exists, menu items are left unhandled.
        if (null == presenter)
            return false;
        // event
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_info:
                presenter.onRulesClick();
                return true;
            case R.id.action_reset:
                // The reset item asks the presenter to handle a click on the current tab in the
                // current mode.
                presenter.onItemClick(dataType, selectedIndex);
                return true;
            case R.id.action_share:
                presenter.shareItem(dataType, selectedIndex);
                return true;

        }
        return false;
    }


    @Override
    public void onBackPressed() {
        // Closes the picker popup first, but only once the picker reports it is finished.
        if (tabSpinner != null &&
                tabSpinner.getRubberView().isFinished()) {
            tabSpinner.dismissPopup();
        }
        // When launched with the is_external extra, back opens the home screen and finishes this
        // one instead of returning to whatever launched it.
        if (getIntent() != null && getIntent().hasExtra("is_external")) {
            startActivity(new Intent(this, HomeActivity.class));
            this.finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Removes the error layout from the container, clears the per-tab selections, the index and
     * the picker data, then repeats the onCreate steps so a fresh presenter reloads from the same
     * intent.
     */
    private View.OnClickListener reloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((FrameLayout) findViewById(R.id.container)).removeAllViews();
            selectionByTab.clear();
            selectedIndex = -1;
            rubberDataByTab.clear();
            initPresenter();
            initTabSpinner();
            initToolbar();
            handleIntentArgs();
        }
    };

    @Override
    public void showDefaultView() {
        if (pagerAdapter != null) {
            pagerAdapter.scrollPageToTop(selectedIndex);
            appBar.setExpanded(true);
        }
    }

    //-----------------------------------------------------------------------------------------------------------
    //  [Private Methods]
    //-----------------------------------------------------------------------------------------------------------

    /**
     * initialize Toolbar
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Empty until showTitle sets a title from the presenter.
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * initialize presenter for activity
     */
    private void initPresenter() {
        presenter = new EventInfoPresenter(this);
    }

    /**
     * Wires the tab listeners, the picker listener, the app bar and the scroll-to-top button;
     * appBar is looked up only after the listeners are registered, which is why they null-check
     * it.
     */
    private void initTabSpinner() {

        tabSpinner = (ScrollTabSpinnerView) findView(R.id.scrolltabspinnerview);

        tabSpinner.setOnTabSelectionListener(new ScrollTabSpinnerView.OnTabSelectionListener() {
            @Override
            public void onTabSelected(int idx, int type) {

                if (appBar != null) {
                    appBar.setExpanded(true);
                }

                tabSpinner.dismissPopup();
                tabSpinner.setArrowExpanded(false);
                // A tab chosen from the popup list only acts when it differs from the current one:
                // its selection is reset to [idx], pushed to the picker, dispatched to the pages,
                // and the pager moved.
                if (selectedIndex != idx) {
                    List<Integer> indexes = new ArrayList<>();
                    indexes.add(idx);
                    selectionByTab.put(idx, indexes);
                    tabSpinner.getRubberView().setDefaultSelect(selectionByTab.get(idx));
                    dispatchSelection(tabSpinner.getRubberView().getSelectedDataList());

                    // page
                    selectedIndex = idx;
                    viewPager.setCurrentItem(selectedIndex);
                }
            }

            @Override
            public void onTabClicked(View view, int idx, int type) {

                if (appBar != null) {
                    appBar.setExpanded(true);
                }

                if (selectedIndex != idx) {
                    List<Integer> indexes = new ArrayList<>();
                    indexes.add(idx);
                    selectionByTab.put(idx, indexes);
                }
                // The picker's default selection must be set before getSelectedDataList is read
                // below so the dispatched path belongs to the tapped tab.
                tabSpinner.getRubberView().setDefaultSelect(selectionByTab.get(idx));

                // Captures the old index because selectedIndex is overwritten at the end of this
                // method.
                int currentSelIdx = selectedIndex;
                boolean isRubberFinished = tabSpinner.getRubberView().isFinished();
                if (currentSelIdx == idx) {
                    if (isRubberFinished) {
                        tabSpinner.setArrowExpanded(false);
                        tabSpinner.dismissPopup();
                    } else if (tabSpinner.getRubberView().hasData(1)) {
                        tabSpinner.showPopupMenuAtLevel(1);
                    }
                } else {
                    // select another tab
                    // collapse the opened list
                    if (isRubberFinished) {
                        tabSpinner.setArrowExpanded(false);
                        tabSpinner.dismissPopup();
                    }
                    // filter data from user selection
                    dispatchSelection(tabSpinner.getRubberView().getSelectedDataList());

                }

                // page
                selectedIndex = idx;
                viewPager.setCurrentItem(selectedIndex);
            }
        });
        tabSpinner.setRubberOnClickListener(new RubberView.SelectionListener() {
            @Override
            public void onSelectionChanged(List<? extends RubberView.DataItem> selectedIds) {
            }

            @Override
            public void onSelectionComplete(List<? extends RubberView.DataItem> selectedIds) {

                // A tab with no entry is seeded with its own index before the picker's selection
                // is appended; an existing entry is emptied first so it holds only the new
                // selection.
                if(!selectionByTab.containsKey(selectedIndex)){
                    List<Integer> list = new ArrayList<>();
                    list.add(selectedIndex);
                    selectionByTab.put(selectedIndex, list);
                }else{
                    selectionByTab.get(selectedIndex).clear();
                }

                if (tabSpinner.getRubberView().isFinished()) {
                    tabSpinner.setArrowExpanded(false);
                    tabSpinner.dismissPopup();
                }

                // Saves the picker's current default selection so reopening this tab restores it.
                selectionByTab.get(selectedIndex).addAll(tabSpinner.getRubberView().getDefaultSelectList());

                dispatchSelection(selectedIds);
            }

            @Override
            public void onScrollIdle() {
            }

            @Override
            public void onReset() {
                // A reset closes the popup and arrow only when the picker reports it is finished.
                if (tabSpinner.getRubberView().isFinished()) {
                    tabSpinner.dismissPopup();
                    tabSpinner.setArrowExpanded(false);
                }
            }
        });


        appBar = (AppBarLayout) findViewById(R.id.appBarLayout);

        scrollTopButton = (FloatingActionButton) findViewById(R.id.top);
        scrollTopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The floating button delegates to the presenter instead of scrolling the page
                // itself.
                presenter.resetView();
            }
        });
    }


    /**
     * initialize ViewPager
     */
    private void initViewPager() {
        // layout
        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        // Adds the page layout into the same container that showLoadError fills and the reload
        // listener empties.
        View layout = View.inflate(this, R.layout.event_page_fragment, null);
        container.addView(layout);


        viewPager = (ViewPager) findView(R.id.view_pager);
        viewPager.setVisibility(View.VISIBLE);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 換頁發生狀態
                if (selectedIndex != position) {
                    selectedIndex = position;
                    tabSpinner.setSelection(selectedIndex);
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // adapter
        pagerAdapter = new EventPagerAdapter(getSupportFragmentManager(), getThemeResId());

        // With picker data, one page is added per top-level item under level 0, key "". In
        // curation mode each page pairs the item's event id with eventInfoList at the same
        // position; in single-event mode each top-level category becomes a page of the same event
        // keyed by that category.
        if (rubberDataByTab != null && rubberDataByTab.size() > 0) {
            List<RubberView.SimpleDataItem> selectedList = rubberDataByTab.get(0).get("");

            if (!selectedList.isEmpty()) {
                if (dataType != EventDataType.SingleEvent) {
                    for (int index = 0; index < selectedList.size(); index++) {
                        RubberView.SimpleDataItem selectedItem = selectedList.get(index);
                        if (eventInfoList != null && eventInfoList.size() != 0) {
                            pagerAdapter.addEvent(selectedItem.getId(), "", "", eventInfoList.get(index));
                        }
                    }
                } else {
                    List<String> contentImgeList = new ArrayList<>();
                    for (int index = 0; index < selectedList.size(); index++) {
                        RubberView.SimpleDataItem selectedItem = selectedList.get(index);
                        if (eventInfo.getType() == 2) {
                            String imgUrl = !FlyTextUtils.isNullOrEmpty(eventInfo.getBannerImageUrl())
                                    ? eventInfo.getBannerImageUrl() : eventInfo.getContentImageUrl();
                            contentImgeList.add(imgUrl);
                        }
                        pagerAdapter.addEvent(eventInfo.getEventId(), selectedItem.getKey(), "", eventInfo);
                    }
                }
                // The adapter is attached only after all pages are added, and the pager then jumps
                // to selectedIndex.
                viewPager.setAdapter(pagerAdapter);
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(selectedIndex);
            }
        }
        else {

            // Without picker data only single-event mode adds a page: one page for the event with
            // empty keys.
            List<String> contentImgeList = new ArrayList<>();
            if (dataType == EventDataType.SingleEvent) {
                String imgUrl = !FlyTextUtils.isNullOrEmpty(eventInfo.getBannerImageUrl())
                        ? eventInfo.getBannerImageUrl() : eventInfo.getContentImageUrl();
                contentImgeList.add(imgUrl);

                pagerAdapter.addEvent(eventInfo.getEventId(), "", "", eventInfo);
                if (eventInfo.getType() == 2) {
                    imgUrl = !FlyTextUtils.isNullOrEmpty(eventInfo.getBannerImageUrl())
                            ? eventInfo.getBannerImageUrl() : eventInfo.getContentImageUrl();
                    contentImgeList.add(imgUrl);
                }


                viewPager.setAdapter(pagerAdapter);
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(selectedIndex);
            }
        }

        // anchor the scroll-to-top button to the pager
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) scrollTopButton.getLayoutParams();
        params.setAnchorId(R.id.view_pager);
        scrollTopButton.setLayoutParams(params);
    }

    /**
     * Sets the starting index, seeds every tab's selection with its own index and gives the
     * spinner one tab per event, titled by the event.
     */
    private void setupTabs(List<EventInfoDTO> eventInfo, int idx) {

        selectedIndex = idx;


        List<ScrollTabSpinnerView.TabItem> items = new ArrayList<ScrollTabSpinnerView.TabItem>();

        for (int i = 0; i < eventInfo.size(); i++) {
            List<Integer> indexes = new ArrayList<>();
            indexes.add(i);
            selectionByTab.put(i, indexes);

            EventInfoDTO event = eventInfo.get(i);


            ScrollTabSpinnerView.TabItem item = new ScrollTabSpinnerView.TabItem();
            item.setName(event.getTitle());

            // A category list holding one entry with an empty key counts as no categories: the tab
            // is flagged false and the categories are removed from the event.
            if (event.getCategories() != null && event.getCategories().size() == 1 && event.getCategories().get(0).getKey().isEmpty()) {
                item.setSelected(false);
                event.setCategories(null);
            } else
                item.setSelected(event.hasCategories());

            items.add(item);

        }

        tabSpinner.setTabData(items);
        // Applies the starting tab after the tab data so the index refers to an existing tab.
        tabSpinner.setSelection(selectedIndex);
    }


    //建立RubberView List
    private void buildRubberItems(HashMap<Integer, HashMap<String, List<RubberView.SimpleDataItem>>> hashMap, List<EventInfoDTO> event) {
        // With no events the map is left untouched.
        if (event.isEmpty()) {
            return;
        }
        for (int i = 0; i < event.size(); i++) {
            EventInfoDTO item = event.get(i);

            RubberView.SimpleDataItem dataItem = new RubberView.SimpleDataItem();
            dataItem.setHasNextLevel(item.hasCategories());
            dataItem.setId(item.getEventId());
            dataItem.setKey("");
            dataItem.setName(item.getTitle());
            dataItem.setShortName(item.getTitle());
            dataItem.setParentId(i);//parentId對應到tabIndex
            HashMap<String, List<RubberView.SimpleDataItem>> itemsByIndex = hashMap.get(0);
            if (itemsByIndex == null) {
                hashMap.put(0, new HashMap<String, List<RubberView.SimpleDataItem>>());
                itemsByIndex = hashMap.get(0);
            }
            List<RubberView.SimpleDataItem> levelItems = itemsByIndex.get("");
            if (levelItems == null) {
                itemsByIndex.put("", new ArrayList<RubberView.SimpleDataItem>());
                levelItems = itemsByIndex.get("");
            }
            levelItems.add(dataItem);

            if (item.hasCategories())
                buildCategoryItems(rubberDataByTab, item.getCategories(), 1, "" + String.valueOf(i));
        }
    }

    /**
     * Gives the spinner one tab per top-level category, applying the same rule that a single
     * empty-key subcategory means no drill-down.
     */
    private void buildCategoryTabs(List<EventCategoryDTO> categories) {

        List<ScrollTabSpinnerView.TabItem> items = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            EventCategoryDTO category = categories.get(i);
            ScrollTabSpinnerView.TabItem item = new ScrollTabSpinnerView.TabItem();
            item.setName(category.getTitle());

            if (category.getSubCategories() != null && category.getSubCategories().size() == 1 && category.getSubCategories().get(0).getKey().isEmpty()) {
                item.setSelected(false);
            } else {
                item.setSelected(category.hasSubCategories());
            }

            items.add(item);
        }
        tabSpinner.setTabData(items);
    }

    /**
     * Recursively fills the map from a category tree. Level 0 clears the map first; null or
     * empty-key categories are skipped but still use up their index, so parentId and the path key
     * reflect original positions. Returns the item count under this parentId, 0 if all were
     * skipped.
     */
    private int buildCategoryItems(HashMap<Integer, HashMap<String, List<RubberView.SimpleDataItem>>> map, List<EventCategoryDTO> categories, int level, String parentId) {
        if (level == 0) {
            map.clear();
        }
        List<RubberView.SimpleDataItem> dataItems = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            EventCategoryDTO category = categories.get(i);
            // Skipped entries never reach the picker, so a parent whose children are all skipped
            // ends up with no next level.
            if (category == null || category.getKey().isEmpty())
                continue;

            RubberView.SimpleDataItem dataItem = new RubberView.SimpleDataItem();
            dataItem.setHasNextLevel(category.hasSubCategories());
            dataItem.setKey(category.getKey());
            dataItem.setName(category.getTitle());
            dataItem.setShortName(category.getTitle());
            dataItem.setParentId(i);
            HashMap<String, List<RubberView.SimpleDataItem>> itemsByLevel = map.get(level);
            if (itemsByLevel == null) {
                map.put(level, new HashMap<String, List<RubberView.SimpleDataItem>>());
                itemsByLevel = map.get(level);
            }
            dataItems = itemsByLevel.get(parentId);
            if (dataItems == null) {
                itemsByLevel.put(parentId, new ArrayList<RubberView.SimpleDataItem>());
                dataItems = itemsByLevel.get(parentId);
            }
            dataItems.add(dataItem);
            if (category.hasSubCategories()) {
                // Example: category "a" with one empty-key subcategory: the recursive call skips
                // it and returns 0, so "a" is marked as having no next level.
                int subItemsCnt = buildCategoryItems(map, category.getSubCategories(), level + 1, parentId + String.valueOf(i));
                if (subItemsCnt == 0) {
                    dataItem.setHasNextLevel(false);
                }
            }
        }
        if (!dataItems.isEmpty()) {
            return dataItems.size();
        } else {
            return 0;
        }
    }

    /**
     * Reads a curation picker path: the first item gives the tab (its parentId) and event id, the
     * second and third the category keys. Example: [tab 2, id 57], "a", "b" calls updateEvent(2,
     * 57, "a", "b").
     */
    private void selectCuration(List<? extends RubberView.DataItem> dataItems) {

        if (dataItems.isEmpty()) {
            return;
        }

        int tabIndex = -1;
        int id = -1;
        String subKey = "";
        String subSubKey = "";
        if (dataItems.size() > 0) {
            tabIndex = dataItems.get(0).getParentId();
            id = dataItems.get(0).getId();
        }
        if (dataItems.size() > 1) {
            subKey = dataItems.get(1).getKey();
        }
        if (dataItems.size() > 2) {
            subSubKey = dataItems.get(2).getKey();
        }
        // Without a tab index and event id nothing is updated.
        if (tabIndex != -1 && id != -1) {
            pagerAdapter.updateEvent(tabIndex, id, subKey, subSubKey);
        }
    }

    /**
     * An empty selection is ignored; otherwise the mode picks how the path is read.
     */
    private void dispatchSelection(List<? extends RubberView.DataItem> dataItems) {

        if (dataItems.isEmpty()) {
            return;
        }
        if (this.dataType == EventDataType.CurationList) {
            this.selectCuration(dataItems);
        } else {
            this.applyEventSelection(dataItems);
        }
    }

    /**
     * Finishes the activity whenever the extras cannot produce something to show, so every branch
     * either starts a load or closes the screen.
     */
    private void handleIntentArgs() {

        if (getIntent() != null && getIntent().getExtras() != null) {
            String externalUrl = getIntent().getStringExtra("external_url");
            // The delayed discount display stays on unless the caller passes false.
            boolean isAutoDelay = getIntent().getBooleanExtra("auto_delay_show_relaypage_arg", true);
            presenter.setDiscountEnabled(isAutoDelay);
            // An event id with an event type opens one event, which takes precedence over curation
            // extras.
            if (getIntent().getExtras().containsKey("Event_eventId_arg")
                    && getIntent().getExtras().containsKey("Event_event_type")) {
                AnalyticsTracker.sendAppViewWithData("事件活動頁面", externalUrl);
                int eventId = getIntent().getExtras().getInt("Event_eventId_arg");
                int eventType = getIntent().getExtras().getInt("Event_event_type");
                dataType = EventDataType.SingleEvent;
                presenter.refreshEvent(eventId, eventType);
            }
            else if (getIntent().getExtras().containsKey("CurationList_arg") &&
                    getIntent().getExtras().containsKey("CurationList_Position_arg")) {
                AnalyticsTracker.sendAppViewWithData("策展活動頁面", externalUrl);

                // With event lists enabled in the app config the whole curation is shown;
                // otherwise only the event at the given position is loaded as a single event, so
                // the position must be within the list.
                ArrayList<EventInfoDTO> list = (ArrayList<EventInfoDTO>) getIntent().getExtras().get("CurationList_arg");
                int position = getIntent().getExtras().getInt("CurationList_Position_arg");

                EventInfoDTO target = null;
                if (FlyApp.getInstance().getAppConfig().isShowEventList()) {
                    dataType = EventDataType.CurationList;
                    if (list != null && list.size() > 0) {
                        presenter.showCurations(list, position);

                        //show title
                        presenter.setTitle(getString(R.string.curation_title));
                    } else {
                        this.finish();
                    }
                } else if (list != null && list.size() > 0) {
                    dataType = EventDataType.SingleEvent;
                    target = list.get(position);
                    presenter.refreshEvent(target.getEventId(), target.getType());
                } else {
                    this.finish();
                }


            } else {
                this.finish();
            }
        } else {
            this.finish();
        }
    }


    /**
     * In single-event mode the first path item is a top-level category whose parentId is its page
     * index and whose key is the category; the second item's key is the subcategory. Example:
     * category 1 key "a", sub "b" moves to page 1 and calls updateEvent(1, eventId, "a", "b").
     */
    private void applyEventSelection(List<? extends RubberView.DataItem> dataItems) {

        if (dataItems.isEmpty()) {
            return;
        }
        int tabIndex = -1;
        String subKey = "";
        String subSubKey = "";
        if (dataItems.size() > 0) {
            tabIndex = dataItems.get(0).getParentId();
            subKey = dataItems.get(0).getKey();
        }
        if (dataItems.size() > 1) {
            subSubKey = dataItems.get(1).getKey();
        }
        if (tabIndex != -1) {
            // Moving the pager also syncs the spinner through onPageSelected.
            viewPager.setCurrentItem(tabIndex);
            // update pages
            pagerAdapter.updateEvent(tabIndex, eventInfo.getEventId(), subKey, subSubKey);
        }
    }


    //-----------------------------------------------------------------------------------------------------------
    //  EventInfoView
    //-----------------------------------------------------------------------------------------------------------

    @Override
    public void showEventRules(int eventType, int eventId, String rulesImgUrl) {
        // Opens the rules screen with the theme, image and event identifiers; a failure to start
        // it is logged and the current screen stays.
        try {
            Intent intent = new Intent(EventTabActivity.this, CashCouponDiscountActivity.class);
            intent.putExtra("setTheme", getThemeResId());
            intent.putExtra("key_top_imgurl", rulesImgUrl);
            intent.putExtra("key_select_curation_type", eventType);
            intent.putExtra("key_select_curation_eventid", eventId);
            startActivity(intent);
            overridePendingTransition(R.anim.ymove_in, R.anim.ymove_no_out);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void showShareInfo(String shareUrl, String strTitle, boolean shouldShowGlue) {
        // Ignored until onCreateOptionsMenu has created the dialog; each share button dismisses it
        // and shares by the tapped view's id.
        if (popupDialog != null) {
            popupDialog.setShareData(shareUrl, strTitle, shouldShowGlue);
            popupDialog.setOnShareClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupDialog.dismissAndShare(v.getId());
                }
            });
            popupDialog.setAnchorView(getWindow().getDecorView().getRootView());
            popupDialog.show3();
        }
    }

    @Override
    public void showDiscountBanner(int EventType,int eventID,  String topImgurl) {

        // Opens the same discount screen as showEventRules, 500 ms later, through discountHandler
        // so onDestroy can cancel it.
        discountHandler.postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(EventTabActivity.this, CashCouponDiscountActivity.class);
                intent.putExtra("setTheme", getThemeResId());
                intent.putExtra("key_top_imgurl", topImgurl);
                intent.putExtra("key_select_curation_type", EventType);
                intent.putExtra("key_select_curation_eventid", eventID);
                startActivity(intent);
                overridePendingTransition(R.anim.ymove_in, R.anim.ymove_no_out);
            }
        }, 500);
    }

    // Show Loading UI
    @Override
    public void showLoading() {
        // The dialog is created once and reused, and show is skipped if it is already showing.
        if (progressDialog == null) {
            progressDialog = AlertDialogHelper.createProgressDialog(this);
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    // Hide Loading UI
    @Override
    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    public void showCurationList(List<EventInfoDTO> eventList, int selectedType) {

        // A null or empty list leaves the screen unchanged.
        if (eventList == null || eventList.size() <= 0) {
            return;
        }

        //show tab
        eventInfoList = eventList;
        // Tabs must exist before picker data and selection are pushed to the spinner.
        setupTabs(eventInfoList, selectedType);

        buildRubberItems(rubberDataByTab, eventInfoList);

        // The map's keys are levels filled from 0 upward, so indexes 0 to size-1 visit every
        // level.
        for (int idx = 0; idx < rubberDataByTab.size(); idx++) {
            tabSpinner.setRubberViewData(idx, rubberDataByTab.get(idx));
        }

        //show content for selectedtab
        selectedIndex = selectedType;
        tabSpinner.setSelection(selectedType);

        tabSpinner.getRubberView().setDefaultSelect(selectionByTab.get(selectedIndex));

        // Runs last because it reads rubberDataByTab, eventInfoList and selectedIndex set above.
        initViewPager();
    }

    @Override
    public void showEventInfo(final EventInfoDTO eventInfo) {

        this.eventInfo = eventInfo;
        if (infoMenuItem != null) {
            // The info item appears only when there is a discount or a non-empty description to
            // show.
            infoMenuItem.setVisible(eventInfo.hasAvailableDiscount() || !FlyTextUtils.isNullOrEmpty(eventInfo.getEventDescription()));
        }

        //show tab
        buildCategoryTabs(this.eventInfo.getCategories());

        //show tab data
        buildCategoryItems(rubberDataByTab, this.eventInfo.getCategories(), 0, "");

        for (int idx = 0; idx < rubberDataByTab.size(); idx++) {
            tabSpinner.setRubberViewData(idx, rubberDataByTab.get(idx));
        }


        //show content for selectedtab
        selectedIndex = 0;


        // With categories the first tab is selected with selection [0] and the spinner shown;
        // without any the spinner is hidden and initViewPager builds one page for the whole event.
        if (rubberDataByTab != null && rubberDataByTab.size() > 0) {
            List<Integer> indexes = new ArrayList<>();
            indexes.add(0);
            selectionByTab.put(selectedIndex, indexes);

            tabSpinner.setSelection(selectedIndex);

            tabSpinner.getRubberView().setDefaultSelect(selectionByTab.get(selectedIndex));

            tabSpinner.setVisibility(View.VISIBLE);
        } else {
            tabSpinner.setVisibility(View.GONE);
        }

        // Must follow the map build because initViewPager chooses between per-category pages and
        // one page from rubberDataByTab.
        initViewPager();

    }

    @Override
    public void showTitle(String title) {
        //show title
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void showLoadError() {
        // layout
        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        // Fills the container with the error layout; the reload listener later removes it with
        // everything else in the container.
        View layout = View.inflate(this, R.layout.event_empty_fragment, null);
        container.addView(layout);

        reloadButton = (TextView) findView(R.id.reload);
        reloadButton.setOnClickListener(reloadClickListener);
    }


}
