/*
 * Drives the channel filter bar by turning taps and slides reported by the view into analytics
 * events, filter id changes and view commands. Classification and location lists come from
 * ChannelConfigManager for the current channel. fillTree converts them into cached level/key trees
 * that the view draws, while resolveIdPath turns saved id paths back into index paths to
 * preselect. Each change to ids, sort or acquisitions is written into a private FilterSelections
 * copy and pushed whole to view.applyFilterSelections. setChannel and setSelections have to come
 * first, since most methods read channel or filterSelections.
 */
package com.cysario.fly.deal.channel;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.FilterEnum;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.common.FilterSelections;
import com.cysario.fly.common.channel.ChannelConfig;
import com.cysario.fly.common.channel.ChannelConfigManager;
import com.cysario.fly.deal.ChannelLocationPrefs;
import com.cysario.fly.deal.channel.model.IHierarchicalNamedEntity;
import com.cysario.fly.widget.RubberView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChannelFilterPresenter implements ChannelFilterContract {

    /**
     * Top-level classifications of the channel, set by applyClassifications;
     * notifyClassificationSelected and buildClassificationTree read it, so it must be loaded
     * before they run.
     */
    private List<? extends IHierarchicalNamedEntity> classifications;

    /**
     * Acquisition ids and sort id last handed in through setSortAndAcquisitions; openFilter passes
     * them back so the dialog reopens with them.
     */
    private ArrayList<Integer> selectedAcquisitions = new ArrayList<>();

    private int sortId = 0;

    /**
     * True until the user picks a location. While true, showLocationFilter preselects the default
     * location stored in preferences; afterwards it preselects the config's default location
     * filter.
     */
    private boolean useLocation = true;

    /**
     * Both trees are built on first use by their build methods and reused afterwards.
     */
    private HashMap<Integer, HashMap<String, List<RubberView.SimpleDataItem>>> classificationTree = null;

    private HashMap<Integer, HashMap<String, List<RubberView.SimpleDataItem>>> locationTree = null;

    /**
     * Holds whichever cached tree was shown last, or null once the location panel has been toggled
     * closed. Compared by reference to tell whether the
     * location panel is the one open.
     */
    private HashMap<Integer, HashMap<String, List<RubberView.SimpleDataItem>>> currentTree = null;

    private ChannelEnum channel;

    private ChannelFilterView view;

    private FilterSelections filterSelections;

    /**
     * Lets onLocationClicked skip exactly one call, since nothing sets it back to true.
     */
    private boolean firstCallPending = true;

    /**
     * Top-level classification index last chosen; closeMap hands it to returnToMap.
     */
    private int selectedLevel = 0;

    /**
     * Read anew from the manager on each call, so it follows whatever config is loaded for the
     * current channel.
     */
    private List<? extends IHierarchicalNamedEntity> getLocations2() {
        ChannelConfig channelInfo = ChannelConfigManager.getInstance().getChannelInfo(channel);
        return channelInfo.getLocations();
    }

    private HashMap<Integer, HashMap<String, List<RubberView.SimpleDataItem>>> buildClassificationTree() {
        if (classificationTree == null) {
            classificationTree = new HashMap<>();
            fillTree(classificationTree, classifications, 0, "");
        }
        return classificationTree;
    }

    private HashMap<Integer, HashMap<String, List<RubberView.SimpleDataItem>>> buildLocationTree() {
        if (locationTree == null) {
            locationTree = new HashMap<>();
            List<? extends IHierarchicalNamedEntity> locations = getLocations2();
            fillTree(locationTree, locations, 0, "");
        }
        return locationTree;
    }

    // Converts a path of ids into a path of indexes within the hierarchy.
    private ArrayDeque<Integer> resolveIdPath(ArrayDeque<Integer> idPath, FilterEnum filter) {
        ArrayDeque<Integer> idxPath = new ArrayDeque<>();
        List<? extends IHierarchicalNamedEntity> items = new ArrayList<>();
        // Filter values other than these two leave the list empty, so the result falls back to
        // [0].
        switch (filter) {
            case Classification:
                items = ChannelConfigManager.getInstance().getChannelInfo(channel).getClassifications();
                break;
            case Location:
                items = getLocations2();
                break;
        }
        for (Integer path : idPath) {
            int id = path;
            LogUtils.logObject("id=[" + id + "]");
            for (int j = 0; j < items.size(); j++) {
                if (items.get(j).getId() == id) {
                    idxPath.add(j);
                    // A leaf ends the descent; later ids are then compared against the same leaf
                    // level.
                    if (!items.get(j).hasNextLevel())
                        break;
                    items = items.get(j).getNextLevel();
                }
            }
        }

        // When no id matched, the first top-level entry is selected.
        if (idxPath.isEmpty() || idxPath.size() == 0) {
            idxPath.add(0);
        }
        return idxPath;
    }

    private List<? extends IHierarchicalNamedEntity> getSortings2() {
        return ChannelConfigManager.getInstance().getChannelInfo(channel).getSortings();
    }

    private String getTrackingCategory() {
        return channel.getTrackingCat();
    }

    /**
     * Recursively files each sibling list under its depth lv and under a key made by appending
     * each ancestor's index as decimal text. Top items sit at tree[0][""], children of top item 2
     * at tree[1]["2"], and children of that item's child 1 at tree[2]["21"].
     */
    private void fillTree(HashMap<Integer, HashMap<String, List<RubberView.SimpleDataItem>>> tree, List<? extends IHierarchicalNamedEntity> items, int lv, String prefix) {
        for (int j = 0; j < items.size(); j++) {
            IHierarchicalNamedEntity item = items.get(j);
            RubberView.SimpleDataItem leaf = new RubberView.SimpleDataItem();
            leaf.setHasNextLevel(item.hasNextLevel());
            leaf.setId(item.getId());
            leaf.setName(item.getName());
            leaf.setShortName(item.getShortName());
            // parentId receives the item's own index among its siblings; for top-level items
            // onClassificationSelected reads it back as the classification index.
            leaf.setParentId(j);

            // Level maps and sibling lists are created on first use, so any depth the data has
            // gets an entry.
            HashMap<String, List<RubberView.SimpleDataItem>> level = tree.get(lv);
            if (level == null) {
                tree.put(lv, new HashMap<>());
                level = tree.get(lv);
            }
            List<RubberView.SimpleDataItem> itemLevelList = level.get(prefix);
            if (itemLevelList == null) {
                level.put(prefix, new ArrayList<>());
                itemLevelList = level.get(prefix);
            }
            itemLevelList.add(leaf);
            if (item.hasNextLevel())
                fillTree(tree, item.getNextLevel(), lv + 1, prefix + String.valueOf(j));
        }
    }

    /**
     * Only stores the view; channel, selections and lists all arrive through later calls.
     */
    public ChannelFilterPresenter(ChannelFilterView view) {
        try {
            this.view = view;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * isOpen closes the panel first. A master selection replaces the saved classification ids with
     * only the top-level id at idx; otherwise the view just highlights idx.
     */
    private void notifyClassificationSelected(boolean isOpen, boolean isMaster, int idx) {
        try {
            if (isOpen) {
                view.closeLocationPanel();
            }

            if (isMaster) {
                List<Integer> ids = new ArrayList<>();
                ids.add(classifications.get(idx).getId());
                saveClassificationIds(ids);
            } else {
                view.selectClassification(idx);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Errors from the config or view are logged, leaving the previous classifications in place if
     * the getter throws.
     */
    private void applyClassifications(ChannelConfig ci) {
        try {
            classifications = ci.getClassifications();
            view.showClassifications(classifications);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private List<? extends IHierarchicalNamedEntity> getAcquisitions2() {
        return ChannelConfigManager.getInstance().getChannelInfo(channel).getAcquisitions();
    }

    /**
     * Two separate try blocks keep an analytics failure from stopping the selection from being
     * saved.
     */
    @Override
    public void onLocationSelected(List<? extends RubberView.DataItem> selectData) {
        try {
            if (selectData != null && selectData.size() > 0) {
                LogUtils.logObject("onClickClassificationEnd, selectData.size=[" + selectData.size() + "]");
                // Short names are joined with a leading "_" that replaceFirst then strips, so
                // ["A","B"] gives "_A_B" and then "A_B".
                StringBuilder label = new StringBuilder();
                for (RubberView.DataItem item : selectData)
                    label.append("_").append(item.getShortName());
                label = new StringBuilder(label.toString().replaceFirst("_", ""));
                AnalyticsTracker.sendEventWithParam(getTrackingCategory(), "地區點擊項目_選取", "label", label.toString());
            } else
                LogUtils.logObject("onClickClassificationEnd, selectData=[" + selectData + "]");
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            if (selectData != null && selectData.size() > 0) {
                saveLocationPreference(selectData);
                // From now on showLocationFilter preselects the path just saved instead of the
                // preference default.
                setUseLocation(false);

                List<Integer> ids = new ArrayList<>();
                for (RubberView.DataItem item : selectData)
                    ids.add(item.getId());
                saveLocationIds(ids);

                // The label shows the deepest picked item, for example "B" for the path A → B.
                String shortName = selectData.get(selectData.size() - 1).getShortName();
                view.showLocationLabel(channel.getName(), shortName);
                view.closeLocationPanel();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Resolves a copy of the location id path returned by getDefaultFilter, which
     * saveLocationPreference overwrites after each pick.
     */
    public ArrayDeque<Integer> getLocationPath() {
        FilterEnum fe = FilterEnum.Location;
        ArrayDeque<Integer> idPath = new ArrayDeque<>(ChannelConfigManager.getInstance().getDefaultFilter(channel, fe));
        return resolveIdPath(idPath, fe);
    }

    @Override
    public void onClassificationClicked(List<? extends RubberView.DataItem> path) {
        try {
            if (path != null && path.size() > 0) {
                String shortName = path.get(path.size() - 1).getShortName();
                AnalyticsTracker.sendEventWithParam(getTrackingCategory(), "分類點擊項目", "label", shortName);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * When getChannelInfo reports isDefault, a load is requested and classifications are applied
     * later in loadCallback; otherwise they are applied at once.
     */
    @Override
    public void loadClassifications() {
        try {
            ChannelConfig ci = ChannelConfigManager.getInstance().getChannelInfo(channel);
            if (ci.isDefault()) {
                ChannelConfigManager.getInstance().load(loadCallback, false);
            } else
                applyClassifications(ci);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Replaces rather than appends, so afterwards the list holds exactly cids; filterSelections
     * must already have been set by setSelections.
     */
    public void saveClassificationIds(List<Integer> cids) {
        filterSelections.getClassificationIds().clear();
        filterSelections.getClassificationIds().addAll(cids);

        view.applyFilterSelections(filterSelections);
    }

    @Override
    public void setChannel(ChannelEnum channel) {
        this.channel = channel;
    }

    /**
     * Same replace-then-push pattern as saveClassificationIds, for location ids.
     */
    public void saveLocationIds(List<Integer> lids) {
        filterSelections.getLocationIds().clear();
        filterSelections.getLocationIds().addAll(lids);

        view.applyFilterSelections(filterSelections);
    }

    @Override
    public void showLocationFilter(boolean clear) {
        try {
            AnalyticsTracker.sendEventNoParams(channel.getTrackingCat(), "點擊地區篩選");
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            // currentTree points at the classification tree after onClassificationChanged opens
            // it, so this check fails then and the location tree replaces it.
            if (clear && currentTree != null && currentTree == locationTree) {
                view.closeLocationPanel();
                currentTree = null;
                return;
            }

            if (clear) {
                view.closeLocationPanel();
            }

            currentTree = buildLocationTree();
            // An empty tree leaves the panel as it was and preselects nothing.
            if (currentTree.size() != 0) {
                view.showLocationTree(currentTree);
                if (useLocation) {
                    view.selectLocations(getDefaultLocationPath());
                } else {
                    view.selectLocations(getLocationPath());
                }
                view.refreshSelection();
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * -1 from the preferences means no stored location; the empty id path then resolves to [0],
     * the first top-level location.
     */
    public ArrayDeque<Integer> getDefaultLocationPath() {
        int locId = ChannelLocationPrefs.getDefaultLocationId(channel);
        ArrayDeque<Integer> idPath = new ArrayDeque<>();
        if (locId != -1) {
            idPath.add(locId);
        }
        return resolveIdPath(idPath, FilterEnum.Location);
    }

    public void setUseLocation(boolean useLocation) {
        this.useLocation = useLocation;
    }

    @Override
    public void setSelections(FilterSelections selections) {
        // Keeps the clone() result, not the passed object, and later writes go into that instance.
        filterSelections = (FilterSelections) selections.clone();
    }

    @Override
    public void setSortAndAcquisitions(ArrayList<Integer> list, int id, List<Integer> ids) {
        try {
            selectedAcquisitions = list;
            sortId = id;
            filterSelections.setSortId(id);

            filterSelections.getAcquisitionIds().clear();
            filterSelections.getAcquisitionIds().addAll(ids);

            view.applyFilterSelections(filterSelections);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Overwrites the contents of the deque returned by getDefaultFilter with the picked ids, top
     * level first, then stores only the top-level item's id and name in shared preferences. Empty
     * data throws at get(0) and is only logged.
     */
    public void saveLocationPreference(List<? extends RubberView.DataItem> data) {
        try {
            ArrayDeque<Integer> idPath = ChannelConfigManager.getInstance().getDefaultFilter(channel, FilterEnum.Location);
            idPath.clear();
            for (RubberView.DataItem item : data) {
                idPath.add(item.getId());
            }
            String name = data.get(0).getName();
            int id = data.get(0).getId();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(FlyApp.getInstance());
            // Each listed channel has its own pair of keys; any other channel stores nothing in
            // preferences.
            switch (this.channel) {
                case InStore:
                    sharedPreferences.edit().putInt("CHANNEL_INSTORE_LOCATION_ID", id)
                            .putString("CHANNEL_INSTORE_LOCATION_NAME", name).apply();
                    break;
                case Travel:
                    sharedPreferences.edit().putInt("CHANNEL_TRAVEL_LOCATION_ID", id)
                            .putString("CHANNEL_TRAVEL_LOCATION_NAME", name).apply();
                    break;
                case Spa:
                    sharedPreferences.edit().putInt("CHANNEL_SPA_LOCATION_ID", id)
                            .putString("CHANNEL_SPA_LOCATION_NAME", name).apply();
                    break;
                case Immediate:
                    sharedPreferences.edit().putInt("CHANNEL_IMMEDIATE_LOCATION_ID", id)
                            .putString("CHANNEL_IMMEDIATE_LOCATION_NAME", name).apply();
                    break;
                case Shin_kong:
                    sharedPreferences.edit().putInt("CHANNEL_SHINKONG_LOCATION_ID", id)
                            .putString("CHANNEL_SHINKONG_LOCATION_NAME", name).apply();
                    break;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void closeMap() {
        try {
            AnalyticsTracker.sendEventNoParams(channel.getTrackingCat(), "back_關閉地圖");
            view.returnToMap(filterSelections, selectedLevel);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onComplete() {
        view = null;
    }

    @Override
    public void onClassificationChanged(boolean isOpen, boolean isMaster, int newIdx, int previousIdx) {
        try {
            selectedLevel = newIdx;
            if (previousIdx != newIdx) {
                try {
                    AnalyticsTracker.sendEventWithPairs(getTrackingCategory(), "點擊分類_切換", "label", String.valueOf(newIdx), "previous", String.valueOf(previousIdx), "isopen", String.valueOf(isOpen));
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

                notifyClassificationSelected(isOpen, isMaster, newIdx);
            } else if (isOpen) {
                try {
                    AnalyticsTracker.sendEventWithParam(getTrackingCategory(), "點擊分類_關閉", "label", String.valueOf(newIdx));
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

                view.closeLocationPanel();
            } else { // open
                try {
                    AnalyticsTracker.sendEventWithParam(getTrackingCategory(), "點擊分類_開啟", "label", String.valueOf(newIdx));
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

                // Preselection happens before the tree is handed over, with the saved ids resolved
                // to indexes; with no saved ids the first item is chosen.
                view.selectLocations(resolveIdPath(new ArrayDeque<>(filterSelections.getClassificationIds()), FilterEnum.Classification));

                // Marking the classification tree as current makes the next showLocationFilter
                // open the location tree rather than toggle it shut.
                currentTree = buildClassificationTree();

                view.showLocationTree(currentTree);
                view.showClassificationTree();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onClassificationSelected(List<? extends RubberView.DataItem> selectData) {
        try {
            if (selectData != null && selectData.size() > 0) {
                LogUtils.logObject("onClickClassificationEnd, selectData.size=[" + selectData.size() + "]");
                StringBuilder label = new StringBuilder();
                for (RubberView.DataItem item : selectData)
                    label.append("_").append(item.getShortName());
                label = new StringBuilder(label.toString().replaceFirst("_", ""));
                AnalyticsTracker.sendEventWithParam(getTrackingCategory(), "分類點擊項目_選取", "label", label.toString());
            } else
                LogUtils.logObject("onClickClassificationEnd, selectData=[" + selectData + "]");
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            if (selectData != null && selectData.size() > 0) {
                // getParentId holds the first item's index among the top-level classifications, so
                // it becomes the selected classification index.
                selectedLevel = selectData.get(0).getParentId();
                view.selectClassification(selectedLevel);

                List<Integer> ids = new ArrayList<>();
                for (RubberView.DataItem item : selectData) {
                    ids.add(item.getId());
                }
                saveClassificationIds(ids);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onClassificationSlide(boolean isOpen, boolean isMaster, int currentIdx, int previousIdx) {
        try {
            selectedLevel = currentIdx;
            if (currentIdx == previousIdx) {
                onClassificationChanged(isOpen, isMaster, currentIdx, previousIdx);
            } else {
                try {
                    // A higher index than before is tracked as the left-to-right event, a lower
                    // one as right-to-left.
                    if (currentIdx > previousIdx)
                        AnalyticsTracker.sendEventWithPairs(getTrackingCategory(), "分類左滑到右", "label", String.valueOf(currentIdx), "previous", String.valueOf(previousIdx));
                    else if (currentIdx < previousIdx)
                        AnalyticsTracker.sendEventWithPairs(getTrackingCategory(), "分類右滑到左", "label", String.valueOf(currentIdx), "previous", String.valueOf(previousIdx));
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

                notifyClassificationSelected(isOpen, isMaster, currentIdx);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Ignores the config list it is given and reads the channel's info from the manager again
     * before applying classifications.
     */
    private ChannelConfigManager.LoadCallback loadCallback = new ChannelConfigManager.LoadCallback() {
        @Override
        public void onLoaded(List<ChannelConfig> config, boolean isDefault) {
            try {
                ChannelConfig ci = ChannelConfigManager.getInstance().getChannelInfo(channel);
                applyClassifications(ci);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    @Override
    public void loadLocation() {
        try {
            List<? extends IHierarchicalNamedEntity> locations = getLocations2();
            String receiveFullName = locations != null && locations.size() > 0 ? locations.get(0).getShortName() : "";
            String locationName = ChannelLocationPrefs.getLocationName(channel, receiveFullName);
            view.showLocationLabel(channel.getName(), locationName);
            view.showLocationFound();
        } catch (IllegalArgumentException e) {
            view.showLocationLabel(channel.getName(), "");
            view.showLocationError();
        }
    }

    @Override
    public void onLocationClicked(List<? extends RubberView.DataItem> path) {
        try {
            // The first call is not tracked.
            if (firstCallPending) {
                firstCallPending = false;
                return;
            }

            // An empty path throws here and is only logged.
            AnalyticsTracker.sendEventWithParam(getTrackingCategory(), "地區點擊項目", "label", path.get(path.size() - 1).getShortName());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public ChannelEnum getChannel() {
        return channel;
    }

    @Override
    public void openFilter() {
        try {
            AnalyticsTracker.sendEventNoParams(channel.getTrackingCat(), "點擊篩選");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        view.showAcquisitionsAndSorts(getAcquisitions2(), getSortings2(), selectedAcquisitions, sortId);
    }

    @Override
    public void onClassificationBlankClicked() {
        try {
            AnalyticsTracker.sendEventNoParams(getTrackingCategory(), "分類點擊空白");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        view.closeLocationPanel();
    }

    @Override
    public void onClassificationSlideBlank() {
        try {
            AnalyticsTracker.sendEventNoParams(getTrackingCategory(), "分類滑動空白");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

}
