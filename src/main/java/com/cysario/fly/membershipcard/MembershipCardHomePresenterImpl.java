/*
 * Loads the membership-card home screen. loadData shows the saved location name, fetching the
 * channel filter first if the config has under two classifications, and then starts the brand
 * request and the query-data request. Each request sets its ready flag on every outcome and calls
 * renderIfReady, which renders only when both flags are true, so the responses may arrive in
 * either order. The location picker gets a per-level map built once from the location tree, plus a
 * path of sibling indexes for the saved default. onClassificationEnd saves a new choice, rewrites
 * the shared selections and re-renders.
 */
package com.cysario.fly.membershipcard;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.common.FilterSelections;
import com.cysario.fly.common.channel.ChannelConfig;
import com.cysario.fly.common.channel.ChannelConfigManager;
import com.cysario.fly.deal.ChannelLocationPrefs;
import com.cysario.fly.deal.channel.model.IHierarchicalNamedEntity;
import com.cysario.fly.deal.channel.model.RFCardChannel;
import com.cysario.fly.deal.channel.model.RFCardFilterData;
import com.cysario.fly.deal.channel.model.RFCardLoader;
import com.cysario.fly.membershipcard.brand.model.MembershipCardBrandDTO;
import com.cysario.fly.membershipcard.brand.model.MembershipCardBrandModel;
import com.cysario.fly.membershipcard.model.CardFilterModel;
import com.cysario.fly.membershipcard.model.MembershipCardCategoryListDTO;
import com.cysario.fly.membershipcard.model.MembershipCardRecommendListDTO;
import com.cysario.fly.widget.RubberView;

import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class MembershipCardHomePresenterImpl implements MembershipCardHomePresenter {
    private MembershipCardHomeView2 view;
    private RFCardLoader filterProvider;
    /**
     * Shared filter state, of which only the location id list is used here. Its first id is passed
     * to the category screens, and onClassificationEnd replaces the list contents in place.
     */
    private FilterSelections selections;
    private ChannelEnum channel = ChannelEnum.RFCard;
    /**
     * Picker data keyed first by depth and then by the concatenated sibling indexes of the
     * ancestors. For example, the top-level list sits at level 0 under "", the children of
     * top-level item 2 sit at level 1 under "2", and the children of that item's first child sit
     * at level 2 under "20". It is built lazily and then kept.
     */
    private HashMap<Integer, HashMap<String, List<RubberView.SimpleDataItem>>> locationMap = null;
    /**
     * Stays null until a brand load succeeds, and is set back to null on any failed load.
     * renderIfReady passes it to the view as it is, so the view can receive null.
     */
    private List<MembershipCardBrandDTO> brands = null;
    /**
     * Stays null until a query-data response succeeds, so category icon taps do nothing before
     * then. It is rebuilt from scratch on each success.
     */
    private ArrayList<MembershipCardCategoryListDTO> categories;
    /**
     * Only a successful query response replaces this value; a failed request leaves the previous
     * list in place.
     */
    private MembershipCardRecommendListDTO recommendList = null;
    /**
     * Each load sets its flag to false when it starts and to true on every completion path.
     * renderIfReady requires both flags to be true.
     */
    private boolean brandsReady = false;
    private boolean filterReady = false;
    /**
     * Only the first onLocationSelected call after construction skips the analytics event. The
     * flag is never set back to true.
     */
    private boolean ignoreNextSelection = true;
    /**
     * The filterListener field initializer runs before this body, so setCallback receives a
     * non-null listener. Any exception here is logged, so a failure can leave view, filterProvider
     * or selections unset.
     */
    public MembershipCardHomePresenterImpl(MembershipCardHomeView2 view, RFCardLoader filterProvider, MembershipCardBrandModel brandModel, CardFilterModel filterModel, FilterSelections selections){
        try {
            LogUtils.logDebug("[%s] presenter init", MembershipCardHomePresenterImpl.class.getSimpleName());

            this.view = view;
            this.filterProvider = filterProvider;
            this.filterProvider.setCallback(filterListener);
            this.selections = selections;

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }
    /**
     * When the loader delivers filter data and the stored RFCard config is missing or still the
     * default, it takes the classifications from the new data. It updates the stored config in
     * place, or uses the new channel locally when none is stored, and only logs when the data has
     * no classifications. It then shows the saved location's name. onFailure changes nothing.
     */
    RFCardLoader.RFCardCallback filterListener = new RFCardLoader.RFCardCallback() {
        @Override
        public void onFailure() {
        }

        @Override
        public void onSuccess(RFCardFilterData data) {
            try {
                RFCardChannel rfCardChannel = (RFCardChannel)ChannelConfigManager.getInstance().getChannelInfo(ChannelEnum.RFCard);
                if (null == rfCardChannel || rfCardChannel.isDefault()) {
                    RFCardChannel channel = data.toChannel();
                    if (channel.getClassifications().size() != 0) {
                        if (null == rfCardChannel) {
                            rfCardChannel = channel;
                        } else {
                            rfCardChannel.update(channel);
                        }
                    } else {
                        LogUtils.logException(new Exception("Classifications data error : size = " + channel.getClassifications().size()));
                    }
                }
                showChannelLocation(rfCardChannel);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };
    /***************************************************************************************
     * Getters & Setters
     ***************************************************************************************/
    @Override
    public ChannelEnum getChannel() {
        return channel;
    }
    /***************************************************************************************
     * Locations: 城市區域選單
     ***************************************************************************************/
    private ArrayDeque<Integer> collectLocationPath(int locationId, List<? extends IHierarchicalNamedEntity> locations, ArrayDeque<Integer> path) {
        int i = 0;
        try {
            // the index keeps counting when descending into the next level
            for (; i < locations.size(); i++) {
                IHierarchicalNamedEntity location = locations.get(i);
                if (location.getId() == locationId) {
                    path.add(i);
                    if (!location.hasNextLevel()) {
                        return path;
                    }
                    locations = location.getNextLevel();
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        return path;
    }

    /**
     * Reads the current channel config on every call, so it reflects any update made by the filter
     * callbacks.
     */
    private List<? extends IHierarchicalNamedEntity> loadLocations() {
        ChannelConfig rfCardChannel = ChannelConfigManager.getInstance().getChannelInfo(channel);
        return rfCardChannel.getLocations();
    }
    /**
     * Builds the map only on the first call. An empty result is cached too, so if the config has
     * no locations then, later icon clicks keep skipping the picker.
     */
    private HashMap<Integer, HashMap<String, List<RubberView.SimpleDataItem>>> buildLocationMap() {
        //fill in location map
        if (locationMap == null) {
            locationMap = new HashMap<>();
            List<? extends IHierarchicalNamedEntity> locations = loadLocations();
            fillLocationMap(locationMap, locations, 0, "");
        }

        return locationMap;
    }
    /**
     * Every id adds its indexes to one shared deque. When nothing matches, the path falls back to
     * [0], so the picker always receives at least the first top-level entry.
     */
    private ArrayDeque<Integer> buildSelectedPath(ArrayDeque<Integer> locationIds) {
        ArrayDeque<Integer> selectedPath = new ArrayDeque<>();
        List<? extends IHierarchicalNamedEntity> locations = loadLocations();
        for (int id : locationIds) {
            LogUtils.logObject("id=["+id+"]");
            collectLocationPath(id, locations, selectedPath);
        }
        if (selectedPath.isEmpty() || selectedPath.size() == 0) {
            selectedPath.add(0);
        }
        return selectedPath;
    }

    public ArrayDeque<Integer> getInitialLocationPath() {

        // A value of -1 means no default is saved; the id list then stays empty and the path
        // becomes [0].
        int rfCardLocationId = ChannelLocationPrefs.getDefaultLocationId(channel);

        ArrayDeque<Integer> locationIds = new ArrayDeque<>();
        if (rfCardLocationId != -1) {
            locationIds.add(rfCardLocationId);
        }
        return buildSelectedPath(locationIds);
    }

    /***************************************************************************************
     * Tracking
     ***************************************************************************************/
    private String getTrackingCategory() {
        return channel.getTrackingCat();
    }
    /***************************************************************************************
     * View Lifecycles
     ***************************************************************************************/
    @Override
    public void onAttach() {
        if (filterProvider != null) {
            filterProvider.onAttach();
        }

        view = null;
    }

    @Override
    public void onBackPressed() {
        if (view != null) {
            view.onResult("", false);
        }
        // Only the brand side reloads here. filterReady keeps its earlier value, so the screen
        // re-renders as soon as the brand response arrives, provided the query data had already
        // completed.
        loadBrands();
    }

    @Override
    public void onRegularStoreClick(int index) {
        view.showRegularStores(index, "熟客商家");
        AnalyticsTracker.sendEventNoParams("熟客17來", "點擊熟客卡");
    }

    @Override
    public void onCategoryShowAll(String currentTitle, int position) {
        // Throws when the location id list is empty, because this path has no catch.
        view.showCategoryList(currentTitle, selections.getLocationIds().get(0), position);
        AnalyticsTracker.sendEventWithPairs("熟客17來", "點擊類別-顯示全部", currentTitle);
    }
    @Override
    public void onLocationIconClick(final boolean alreadyShown) {
        // Analytics sits in its own try block, so a tracking failure does not stop the picker from
        // toggling.
        try {
            AnalyticsTracker.sendEventNoParams(channel.getTrackingCat(), "點擊地區icon");
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        try{
            if (alreadyShown) {
                view.hideLocationPicker();
            } else {
                HashMap<Integer, HashMap<String, List<RubberView.SimpleDataItem>>> map = buildLocationMap();
                // The map must reach the view before the initial path is selected, because the
                // path is made of indexes into that map's lists. An empty map leaves the picker
                // hidden.
                if (map.size() != 0) {
                    view.showLocationMap(map);
                    view.selectLocationPath(getInitialLocationPath());
                    view.showLocationPicker();
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }
    @Override
    public void onCategoryIconClick() {
        if (categories != null) {
            String url = "";
            // With no brands loaded, the image url stays an empty string.
            if (brands != null && brands.size() > 0) {
                url = brands.get(0).getBrandImagePath();
            }
            view.showCategories(selections.getLocationIds().get(0), categories, url);
            AnalyticsTracker.sendEventNoParams("熟客17來", "點擊類別icon");
        }
    }
    @Override
    public void onLocationSelected(List<? extends RubberView.DataItem> selectedData) {
        try {
            if (ignoreNextSelection) {
                ignoreNextSelection = false;
            } else {
                // Uses the last item of the selection, the deepest chosen level, as the event
                // label.
                AnalyticsTracker.sendEventWithParam(getTrackingCategory(), "地區點擊項目", "label", selectedData.get(selectedData.size() - 1).getShortName());
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onViewShown() {
        try {
            LogUtils.logDebug("[%s] onVuShow()", MembershipCardHomePresenterImpl.class.getSimpleName());
            // Shows the channel name with an empty location first; showChannelLocation fills in
            // the location later if it finds the saved id.
            view.showLocation(channel.getName(),"");
            loadData();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }
    /***************************************************************************************
     * Data Refresh/Reload
     ***************************************************************************************/
    private void loadData() {
        try{
            // Resets the view's result state before any request starts.
            view.onResult("", false);
            ChannelConfig rule = ChannelConfigManager.getInstance().getChannelInfo(channel);
            // A config with fewer than two classifications is treated as not yet loaded, so the
            // filter is fetched from the network, and the location label is shown once it arrives.
            if (rule.getClassifications() == null || rule.getClassifications().size() < 2) {
                loadFilterFromNetwork();
            } else {
                this.showChannelLocation(rule);
            }
            loadBrands();
            loadSelections();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    private void loadBrands() {
        try{
            this.brandsReady = false;
            loadBrandsFromNetwork();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    private void loadSelections() {
        try {
            this.filterReady = false;
            loadQueryDataFromNetwork();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }
    /**
     * Walks the tree depth-first, adding each entry to the list for its level and ancestor-index
     * prefix. It recurses with level + 1 and the prefix extended by the entry's own index. The
     * level and prefix buckets are created on the first entry that needs them.
     */
    private void fillLocationMap(HashMap<Integer, HashMap<String, List<RubberView.SimpleDataItem>>> map, List<? extends IHierarchicalNamedEntity> locations, int level, String prefix) {
        for (int i = 0; i < locations.size(); i++) {
            IHierarchicalNamedEntity e = locations.get(i);
            RubberView.SimpleDataItem item = new RubberView.SimpleDataItem();
            item.setHasNextLevel(e.hasNextLevel());
            item.setId(e.getId());
            item.setName(e.getName());
            item.setShortName(e.getShortName());
            // parentId receives the entry's index among its siblings, not the id of its parent.
            item.setParentId(i);

            HashMap<String, List<RubberView.SimpleDataItem>> levelMap = map.get(level);
            if (levelMap == null) {
                map.put(level, new HashMap<String, List<RubberView.SimpleDataItem>>());
                levelMap = map.get(level);
            }
            List<RubberView.SimpleDataItem> levelItemList = levelMap.get(prefix);
            if (levelItemList == null) {
                levelMap.put(prefix, new ArrayList<RubberView.SimpleDataItem>());
                levelItemList = levelMap.get(prefix);
            }
            levelItemList.add(item);
            LogUtils.logDebug("MembershipCardHomePresenterImpl","add ["+item.getName()+"]");
            if (e.hasNextLevel()) {
                fillLocationMap(map, e.getNextLevel(), level + 1, prefix + String.valueOf(i));
            }
        }
    }

    /**
     * Only top-level locations are compared with the saved id, and the first match sets the label.
     * When there is no match, including id -1, the label keeps its previous text.
     */
    private void showChannelLocation(ChannelConfig rfCardChannel) {
        int locationId = ChannelLocationPrefs.getDefaultLocationId(channel);
        List<? extends IHierarchicalNamedEntity> locations = rfCardChannel.getLocations();
        for (IHierarchicalNamedEntity location: locations) {
            if (location.getId() == locationId) {
                view.showLocation(channel.getName(),location.getShortName());
                break;
            }
        }
    }

    private void renderIfReady () {
        // Both flags must be set; the first response to arrive only logs here, and the second one
        // renders.
        if (this.brandsReady && this.filterReady) {
            view.onCancel();
            // Recommendations count as empty when the list object is missing or its category list
            // is empty.
            boolean noRecommend = recommendList == null || FlyTextUtils.isListEmpty(recommendList.getCategoryList());
            view.showRecommendations(this.brands, this.recommendList, noRecommend);
        } else {
            LogUtils.logDebug("[%s] not all ready", MembershipCardHomePresenterImpl.class.getSimpleName());
        }
    }

    /***************************************************************************************
     * Data Access
     ***************************************************************************************/
    private void loadFilterFromNetwork() {
        // Follows the same steps as filterListener.onSuccess, but always updates the stored config
        // in place. A response that is unsuccessful, has no body, or fails the body's checks is
        // ignored. A network error is only logged, so the location label is not updated.
        ServiceRegistry.getInstance().dealService.queryRfCardFilter("")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<RFCardFilterData>>>() {
                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logAndRecordError(e.getMessage());
                    }

                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<RFCardFilterData>> r) {
                        try{
                        if (r.isSuccessful() && r.body() != null && r.body().isResponseOK() && r.body().isDataValid()) {
                            RFCardChannel rfCardChannel = (RFCardChannel) ChannelConfigManager.getInstance().getChannelInfo(ChannelEnum.RFCard);
                            if (null == rfCardChannel || rfCardChannel.isDefault()) {
                                RFCardChannel channel = r.body().getData().toChannel();
                                if (channel.getClassifications().size() != 0) {
                                    rfCardChannel.update(channel);
                                } else {
                                    LogUtils.logException(new Exception("Classifications data error : size = " + channel.getClassifications().size()));
                                }
                            }
                            showChannelLocation(rfCardChannel);
                        }
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                });
    }

    /**
     * Every outcome, whether an error, a bad HTTP response, a bad body or a success, sets
     * brandsReady and then calls renderIfReady. A failed load therefore still renders, with brands
     * set to null.
     */
    private void loadBrandsFromNetwork() {
        ServiceRegistry.getInstance().membershipCardService.getMembershipCardBrandList("false")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<List<MembershipCardBrandDTO>>>>() {
                    @Override
                    public void onError(Throwable e) {
                        brandsReady = true;
                        brands = null;
                        renderIfReady();
                        LogUtils.logException(e);
                    }

                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<List<MembershipCardBrandDTO>>> r) {
                        if (r.isSuccessful() && r.body() != null) {
                            if (r.body().isResponseOK() && r.body().isDataValid()) {
                                brandsReady = true;
                                brands = r.body().getData();
                            } else {
                                brandsReady = true;
                                brands = null;
                                LogUtils.logAndRecordError(r.body().getMessage());
                            }
                        } else {
                            brandsReady = true;
                            brands = null;
                            LogUtils.logAndRecordError(r.message());
                        }
                        renderIfReady();
                    }
                });
    }
    /**
     * Keeps the categories and recommendations of the query data. Every outcome sets filterReady,
     * as the brand load does.
     */
    private void loadQueryDataFromNetwork() {
        // An error or a rejected response still marks the filter side as ready, so a failed query
        // never blocks rendering of the brands.
        ServiceRegistry.getInstance().membershipCardService.getMembershipCardQueryData("")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<RFCardFilterData>>>() {
                    @Override
                    public void onError(Throwable e) {
                        updateFilter(selections);
                        LogUtils.logException(e);
                    }

                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<RFCardFilterData>> r) {
                        if (r.isSuccessful() && r.body() != null && r.body().isResponseOK() && r.body().isDataValid()) {
                            categories = new ArrayList<>();
                            // Each top-level classification becomes a category that carries only
                            // its id and name.
                            for (IHierarchicalNamedEntity c : r.body().getData().toChannel().getClassifications()) {
                                MembershipCardCategoryListDTO category = new MembershipCardCategoryListDTO();
                                category.setId(c.getId());
                                category.setName(c.getName());
                                categories.add(category);
                            }
                            recommendList = r.body().getData().getRecommend();
                        }
                        updateFilter(selections);
                    }
                });
    }
    /**
     * Marks the filter side as complete and attempts a render. When called from
     * onClassificationEnd, it re-renders the stored brands and recommendations without fetching
     * new data.
     */
    private void updateFilter(FilterSelections selections) {
        this.filterReady = true;
        renderIfReady();
    }
    @Override
    public void showBrand(int position, MembershipCardBrandDTO brand) {
        view.showBrand(brand);
        AnalyticsTracker.sendEventNoParams("熟客17來", "點擊連鎖品牌BN");
    }

    @Override
    public void showEmpty() {
        view.showAllBrands();
        AnalyticsTracker.sendEventNoParams("熟客17來", "點擊全部連鎖品牌");
    }

    @Override
    public void onRefresh() {
        // Reloads everything that loadData loads, including the location filter when it is still
        // incomplete.
        loadData();
    }

    @Override
    public void onClassificationEnd(List<? extends RubberView.DataItem> selectData) {
        // 紀錄地區篩選追蹤資料
        try {
             // Builds a label such as "_Taipei_Daan" and then strips the first underscore, which
             // gives "Taipei_Daan". A failure here is logged and does not stop the selection from
             // being applied below.
             if (selectData != null && selectData.size() > 0) {
                    LogUtils.logObject("onClickClassificationEnd, selectData.size=["+selectData.size()+"]");
                 StringBuilder sb = new StringBuilder();
                 for (RubberView.DataItem e : selectData) {
                     sb.append("_");
                     sb.append(e.getShortName());
                 }
                 String label = sb.toString().replaceFirst("_", "");
                 AnalyticsTracker.sendEventWithParam(getTrackingCategory(), "點擊地區項目", "label", label);
             } else {
                    LogUtils.logObject("onClickClassificationEnd, selectData=["+selectData+"]");
             }
        } catch (Exception ex) {
           LogUtils.logException(ex);
        }

        try {
            if (selectData != null && selectData.size() > 0) {
                 String name = selectData.get(0).getName();

                 // Saves the first selected item's id and name through ChannelLocationPrefs.
                 ChannelLocationPrefs.saveRfCardLocation(selectData.get(0).getId(), name);
                List<Integer> locationIds = new ArrayList<>();
                for (RubberView.DataItem e : selectData){
                    locationIds.add(e.getId());
                }

                // The existing list is cleared and refilled rather than replaced, so anything that
                // holds the same selections object sees the new ids.
                selections.getLocationIds().clear();
                selections.getLocationIds().addAll(locationIds);
                view.showLocation(channel.getName(), selectData.get(selectData.size() - 1).getShortName());
                view.hideLocationPicker();
                view.onResult("", false);
                updateFilter(selections);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }
}
