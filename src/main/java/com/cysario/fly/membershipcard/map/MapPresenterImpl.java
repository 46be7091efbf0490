/*
 * Decides where the classification tree comes from, shows it on the MapView, and turns tab and
 * popup events into classification filter changes and analytics events. loadClassifications uses
 * the channel config, or, for RFCard with fewer than two classifications, fetches them from the
 * membership card service and falls back to the config. Opening a tab builds, once, a map of the
 * tree keyed by level and index path, plus an index path from the current selection for the popup.
 * Finishing a popup selection or switching tabs rewrites the classification ids in the stored
 * selections and sends them to onFilterSelected. setChannel and setSelections must come first, and
 * onComplete ends the pending request.
 */
package com.cysario.fly.membershipcard.map;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.FilterEnum;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.common.FilterSelections;
import com.cysario.fly.common.channel.ChannelConfig;
import com.cysario.fly.common.channel.ChannelConfigManager;
import com.cysario.fly.deal.channel.model.IHierarchicalNamedEntity;
import com.cysario.fly.deal.channel.model.RFCardChannel;
import com.cysario.fly.deal.channel.model.RFCardFilterData;
import com.cysario.fly.membershipcard.model.MembershipCardControllable;
import com.cysario.fly.widget.RubberView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.disposables.Disposable;

/**
 * Loads the classifications of the channel and turns tab and rubber view events into filter selections.
 */
public class MapPresenterImpl implements MapPresenter {

    private MapView view;
    private MembershipCardControllable model;
    private ChannelEnum channel;
    private FilterSelections selections;
    /**
     * Last tab position from a click, a swipe or a popup selection.
     */
    private int selectedIndex = 0;
    /**
     * Top-level list set by updateClassifications; applySelection indexes it by tab position and
     * getDataMap builds from it.
     */
    private List<? extends IHierarchicalNamedEntity> classifications;
    private Disposable classificationsDisposable;

    /**
     * Built once, lazily, by getDataMap; later classification updates do not rebuild it.
     */
    private HashMap<Integer, HashMap<String, List<RubberView.SimpleDataItem>>> dataMap = null;
    /**
     * The map last handed to the view.
     */
    private HashMap<Integer, HashMap<String, List<RubberView.SimpleDataItem>>> lastDataMap = null;

    public MapPresenterImpl(MapView view, MembershipCardControllable model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void setChannel(ChannelEnum channel) {
        this.channel = channel;
    }

    @Override
    public void setSelections(FilterSelections selections) {
        // Keeps the result of clone() rather than the caller's object, and
        // setSelectedClassificationIds edits this copy; a null argument throws here.
        this.selections = (FilterSelections) selections.clone();
    }

    @Override
    public void onComplete() {
        // Disposing stops the observer from calling back into the view after the screen is gone.
        if (classificationsDisposable != null) {
            classificationsDisposable.dispose();
        }
        if (model != null) {
            model.release();
        }
    }

    /**
     * Walks the classification or location tree by the given ids, descending one level on each
     * match, and records the index at each level. Example: tree A(1)[B(4), C(6)], D(2) with ids
     * [1, 6] gives [0, 1]. An id with no match adds nothing, and an empty result becomes [0] so
     * the popup still has a default.
     */
    private ArrayDeque<Integer> resolveIndexPath(ArrayDeque<Integer> ids, FilterEnum filterType) {
        ArrayDeque<Integer> indexPath = new ArrayDeque<>();

        List<? extends IHierarchicalNamedEntity> leafValues = new ArrayList<>();

        // Any other filter type leaves the list empty, which yields [0].
        switch (filterType) {
            case Location:
                leafValues = getLocations();
                break;
            case Classification:
                leafValues = ChannelConfigManager.getInstance()
                        .getChannelInfo(channel)
                        .getClassifications();
                break;
        }

        for (int id : ids) {
            LogUtils.logObject("id=[" + id + "]");
            for (int i = 0; i < leafValues.size(); i++) {
                if (leafValues.get(i).getId() == id) {
                    indexPath.add(i);
                    if (leafValues.get(i).hasNextLevel()) {
                        leafValues = leafValues.get(i).getNextLevel();
                    } else {
                        break;
                    }
                }
            }
        }

        if (indexPath.isEmpty() || indexPath.size() == 0) {
            indexPath.add(0);
        }

        return indexPath;
    }

    private String getTrackingCategory() {
        return channel.getTrackingCat();
    }

    /**
     * Groups items by depth, then by a key made of the indices from the root. Top items go to
     * level 0 under key "", children of the item at index 2 go to level 1 under key "2", and
     * children of that item's first child go to level 2 under key "20". parentId is the item's
     * index within its own list, so a top-level item carries its tab index.
     */
    private void buildDataMap(HashMap<Integer, HashMap<String, List<RubberView.SimpleDataItem>>> dataMap,
                              List<? extends IHierarchicalNamedEntity> classifications, int level, String key) {
        for (int i = 0; i < classifications.size(); i++) {
            IHierarchicalNamedEntity classification = classifications.get(i);
            RubberView.SimpleDataItem dataItem = new RubberView.SimpleDataItem();
            dataItem.setHasNextLevel(classification.hasNextLevel());
            dataItem.setId(classification.getId());
            dataItem.setName(classification.getName());
            dataItem.setShortName(classification.getShortName());
            dataItem.setParentId(i);
            HashMap<String, List<RubberView.SimpleDataItem>> itemHashMap = dataMap.get(level);
            // The level map and the list are created on first use.
            if (itemHashMap == null) {
                dataMap.put(level, new HashMap<>());
                itemHashMap = dataMap.get(level);
            }
            List<RubberView.SimpleDataItem> dataItemList = itemHashMap.get(key);
            if (dataItemList == null) {
                itemHashMap.put(key, new ArrayList<>());
                dataItemList = itemHashMap.get(key);
            }
            dataItemList.add(dataItem);
            if (classification.hasNextLevel()) {
                buildDataMap(dataMap, classification.getNextLevel(), level + 1, key + String.valueOf(i));
            }
        }
    }

    /**
     * level is the tab position. An open popup is collapsed, and only when isSelectionChanged is
     * the filter replaced with that tab's top-level id; unloaded classifications or an
     * out-of-range position throw, and the exception is caught here.
     */
    private void applySelection(boolean isOpen, boolean isSelectionChanged, int level) {
        try {
            if (isOpen) {
                view.collapse();
            }
            if (isSelectionChanged) {
                List<Integer> selectIds = new ArrayList<>();
                selectIds.add(classifications.get(level).getId());
                setSelectedClassificationIds(selectIds);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void updateClassifications(ChannelConfig channelInfo) {
        try {
            classifications = channelInfo.getClassifications();
            view.showClassifications(classifications);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void fetchClassifications() {
        // Subscribes on an io thread and delivers on the main thread, since the results update
        // views.
        classificationsDisposable = ServiceRegistry.getInstance().membershipCardService.getMembershipCardQueryData("")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<RFCardFilterData>>>() {

                    @Override
                    public void onError(Throwable e) {
                        // Any failure falls back to the locally configured channel.
                        updateClassifications(ChannelConfigManager.getInstance()
                                .getChannelInfo(channel));
                    }

                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<RFCardFilterData>> response) {
                        if (response.isSuccessful() &&
                                response.body() != null &&
                                response.body().isResponseOK() &&
                                response.body().isDataValid()) {
                            try {
                                RFCardChannel rfCardDefaultChannel = (RFCardChannel) ChannelConfigManager
                                        .getInstance().getChannelInfo(ChannelEnum.RFCard);
                                // Server data is used only when there is no RFCard config or the
                                // config is the default one; otherwise the existing config is
                                // shown unchanged.
                                if (rfCardDefaultChannel == null || rfCardDefaultChannel.isDefault()) {
                                    RFCardChannel response_RFChannel = response.body().getData().toChannel();
                                    // An empty server list is logged and ignored, keeping the
                                    // existing config; a non-empty one either becomes the config
                                    // or updates the existing one.
                                    if (response_RFChannel.getClassifications().size() != 0) {
                                        if (rfCardDefaultChannel == null) {
                                            rfCardDefaultChannel = response_RFChannel;
                                        } else {
                                            rfCardDefaultChannel.update(response_RFChannel);
                                        }
                                    } else {
                                        LogUtils.logException(new Exception("Classifications data error : size = 0"));
                                    }
                                }
                                updateClassifications(rfCardDefaultChannel);
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        } else {
                            // An HTTP error, an empty body or an invalid payload also fall back to
                            // the configured channel.
                            updateClassifications(ChannelConfigManager.getInstance().getChannelInfo(channel));
                        }
                    }
                });
    }

    /**
     * Replaces the ids in place, so that list must be non-null and mutable, then pushes the whole
     * selections object to the view.
     */
    public void setSelectedClassificationIds(List<Integer> selectedIds) {
        selections.getClassificationIds().clear();
        selections.getClassificationIds().addAll(selectedIds);
        view.onFilterSelected(selections);
    }

    @Override
    public void trackClassificationItemClick(List<? extends RubberView.DataItem> selectData) {
        try {
            if (selectData != null && selectData.size() > 0) {
                // Tracks the short name of the last item, which is the deepest level chosen.
                AnalyticsTracker.sendEventWithParam(getTrackingCategory(), "分類點擊項目", "label", selectData.get(selectData.size() - 1).getShortName());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private List<? extends IHierarchicalNamedEntity> getLocations() {
        return ChannelConfigManager.getInstance()
                .getChannelInfo(channel)
                .getLocations();
    }

    private HashMap<Integer, HashMap<String, List<RubberView.SimpleDataItem>>> getDataMap() {
        if (this.dataMap == null) {
            this.dataMap = new HashMap<>();
            this.buildDataMap(this.dataMap, classifications, 0, "");
        }
        return this.dataMap;
    }

    @Override
    public void loadClassifications() {
        try {
            ChannelConfig channelInfo = ChannelConfigManager.getInstance().getChannelInfo(channel);
            // Null, or fewer than two, RFCard classifications (for example a single entry) trigger
            // a server fetch; other channels and fuller configs are shown directly, except a
            // default config, which shows nothing.
            if (channel == ChannelEnum.RFCard &&
                    (channelInfo.getClassifications() == null || channelInfo.getClassifications().size() < 2)) {
                fetchClassifications();
            } else {
                if (channelInfo.isDefault()) {
                    return;
                }
                updateClassifications(channelInfo);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onClassificationClicked(boolean isOpen, boolean isSelectionChanged, int position, int prevPosition) {
        try {
            selectedIndex = position;
            // A different tab switches the filter. The same tab toggles the popup: it collapses
            // when open, and otherwise the default path and data map are set before expand so the
            // popup opens on the current selection.
            if (position != prevPosition) {
                try {
                    AnalyticsTracker.sendEventWithPairs(getTrackingCategory(), "點擊分類_切換", "label", String.valueOf(position),
                            "previous", String.valueOf(prevPosition), "isopen", String.valueOf(isOpen));
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                applySelection(isOpen, isSelectionChanged, position);
            } else {
                if (isOpen) {
                    try {
                        AnalyticsTracker.sendEventWithParam(getTrackingCategory(), "點擊分類_關閉", "label", String.valueOf(position));
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    view.collapse();
                } else {
                    try {
                        AnalyticsTracker.sendEventWithParam(getTrackingCategory(), "點擊分類_開啟", "label", String.valueOf(position));
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    view.setDefaultSelection(resolveIndexPath(new ArrayDeque<>(this.selections.getClassificationIds()), FilterEnum.Classification));
                    lastDataMap = getDataMap();
                    view.setDataMap(lastDataMap);
                    view.expand();
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onClassificationSelectionEnd(List<? extends RubberView.DataItem> selectData) {
        try {
            if (selectData != null && selectData.size() > 0) {
                LogUtils.logObject("onClickClassificationEnd, selectData.size=[" + selectData.size() + "]");
                StringBuilder result = new StringBuilder();
                for (RubberView.DataItem data : selectData) {
                    result.append("_").append(data.getShortName());
                }
                // Items Food and Cafe give "_Food_Cafe" and then "Food_Cafe"; only the leading
                // underscore is removed.
                String selected = result.toString().replaceFirst("_", "");
                AnalyticsTracker.sendEventWithParam(getTrackingCategory(), "分類點擊項目_選取", "label", selected);
            } else {
                LogUtils.logObject("onClickClassificationEnd, selectData=[" + selectData + "]");
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            if (selectData != null && selectData.size() > 0) {
                // The first item is top-level, and its parentId is its index at level 0, so it
                // equals the tab index.
                selectedIndex = selectData.get(0).getParentId();
                view.selectTab(selectedIndex);
                // Every id along the chosen path, root first, becomes the new classification
                // filter.
                List<Integer> selectIds = new ArrayList<>();
                for (RubberView.DataItem data : selectData) {
                    selectIds.add(data.getId());
                }
                setSelectedClassificationIds(selectIds);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onClassificationSwiped(boolean isOpen, boolean isSelectionChanged, int position, int prevPosition) {
        try {
            selectedIndex = position;
            // A swipe that ends on the same tab is handled as a click on it, which toggles the
            // popup.
            if (position == prevPosition) {
                onClassificationClicked(isOpen, isSelectionChanged, position, prevPosition);
            } else {
                try {
                    if (position > prevPosition) {
                        AnalyticsTracker.sendEventWithPairs(getTrackingCategory(), "分類左滑到右", "label", String.valueOf(position),
                                "previous", String.valueOf(prevPosition));
                    } else if (position < prevPosition) {
                        AnalyticsTracker.sendEventWithPairs(getTrackingCategory(), "分類右滑到左", "label", String.valueOf(position),
                                "previous", String.valueOf(prevPosition));
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                applySelection(isOpen, isSelectionChanged, position);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onClassificationBlankClick() {
        try {
            AnalyticsTracker.sendEventNoParams(getTrackingCategory(), "分類點擊空白");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // Sits outside the try, so the popup closes even when tracking throws.
        view.collapse();
    }

    @Override
    public void onClassificationSwipeBlank() {
        try {
            AnalyticsTracker.sendEventNoParams(getTrackingCategory(), "分類滑動空白");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
