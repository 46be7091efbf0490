/*
 * Shows membership-card stores as map markers and reloads them from the web service as the camera
 * moves or the filter changes. A camera move reaches listCallback.onMapMoved, which calls
 * loadStoresForMap with the filter held in the arguments bundle. The LocationChangeTracker decides
 * whether a request is needed, and requestStoreGroups runs it on an IO thread and handles the
 * answer on the main thread. onGroupsLoaded flattens every group into StoreForMapInfo items for
 * addItems, and storeInfoProvider tells the base map how to read each item. presenter is only
 * created in onActivityCreated, so loadStoresForMap needs that step to have run first.
 */
package com.cysario.fly.membershipcard.map;

import android.content.Intent;
import android.os.Bundle;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.common.FilterSelections;
import com.cysario.fly.deal.ChannelLocationPrefs;
import com.cysario.fly.deal.channel.FilterCallback;
import com.cysario.fly.deal.channel.model.RFCardChannel;
import com.cysario.fly.map.MapBounds;
import com.cysario.fly.map.MapItemSource;
import com.cysario.fly.map.ProductMapFragment;
import com.cysario.fly.membershipcard.LocationChangeTracker;
import com.cysario.fly.membershipcard.detail.MembershipCardDetailActivity;
import com.cysario.fly.membershipcard.model.MembershipCardGroupDTO;
import com.cysario.fly.membershipcard.model.MembershipCardGroupListDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;

/**
 * Map of membership-card stores. It reloads markers as the camera moves, using the filter saved in
 * the getArguments() bundle and a fixed nearest-first sort.
 */
public class MembershipCardMapFragment extends ProductMapFragment<MembershipCardGroupDTO.StoreForMapInfo>
        implements FilterCallback {
    /**
     * Passed both to the tracker check and to the request, so every load asks for the Nearest
     * order whatever the filter holds.
     */
    public static final int NEAREST_SORT_ID = RFCardChannel.RFCardSortingEnum.Nearest.getId();

    /**
     * Consulted through needsReload before each request, and told to reset() whenever a request
     * fails or its response is rejected.
     */
    private LocationChangeTracker presenter;

    /**
     * Registered with the base map in onActivityCreated; from then on it receives camera moves,
     * marker taps and description-list taps.
     */
    private ItemListener<MembershipCardGroupDTO.StoreForMapInfo> listCallback =
            new ItemListener<MembershipCardGroupDTO.StoreForMapInfo>() {
        @Override public void onMapMoved(MapBounds bound) {
            MembershipCardMapFragment mapFragment = MembershipCardMapFragment.this;
            // The filter is read from the arguments bundle on each move, so a filter stored by
            // setFilterSelections applies from the next move; forceLoad false leaves the decision
            // to the tracker.
            mapFragment.loadStoresForMap(bound, mapFragment.getFilterSelections(), false);
        }

        @Override public void onMarkerItemsClick(ArrayList<MembershipCardGroupDTO.StoreForMapInfo> infoArrayList) {
            try {
                // A null or empty marker list is ignored.
                if (infoArrayList == null || infoArrayList.size() == 0) return;

                // One store under the marker opens its detail page directly; two or more fill the
                // description list and show it under a fixed title instead.
                if (infoArrayList.size() == 1) {
                    MembershipCardGroupDTO.StoreForMapInfo addv = infoArrayList.get(0);
                    MembershipCardMapFragment.this.openStoreDetail(addv);
                } else {
                    MembershipCardMapFragment.this.setDescriptionItems(infoArrayList);
                    MembershipCardMapFragment.this.showDescription("\u5e97\u5bb6\u8cc7\u8a0a", false);
                }
            } catch (Exception e) {
                // Any failure while handling the tap is logged, and the tap then does nothing.
                LogUtils.logException(e);
            }
        }

        @Override public void onItemClick(MembershipCardGroupDTO.StoreForMapInfo storeForMapInfo) {
            MembershipCardMapFragment.this.openStoreDetail(storeForMapInfo);
        }};

    /**
     * Adapter the base map uses to turn a StoreForMapInfo into marker position, text and key.
     */
    private MapItemSource<MembershipCardGroupDTO.StoreForMapInfo> storeInfoProvider =
            new MapItemSource<MembershipCardGroupDTO.StoreForMapInfo>() {
        @Override public boolean hasMore(List<MembershipCardGroupDTO.StoreForMapInfo> infoList) {
            // True only when two or more items share the list; for example, two stores give true
            // and one gives false.
            return infoList.size() > 1;
        }

        @Override public double getLatitude(MembershipCardGroupDTO.StoreForMapInfo address) {
            // Both coordinates come from the LatLng built by the StoreForMapInfo constructor.
            return address.getLatLng().latitude;
        }

        @Override public double getLongitude(MembershipCardGroupDTO.StoreForMapInfo address) {
            return address.getLatLng().longitude;
        }

        @Override public String getName(MembershipCardGroupDTO.StoreForMapInfo storeForMapInfo) {
            return storeForMapInfo.getName();
        }

        @Override public String getDescription(MembershipCardGroupDTO.StoreForMapInfo info) {
            return info.getOfferDescription();
        }

        @Override public String getPrice(MembershipCardGroupDTO.StoreForMapInfo info) {
            // Stores carry no price, so the price text is always empty.
            return "";
        }

        @Override public String getKey(MembershipCardGroupDTO.StoreForMapInfo info) {
            // The key is the group id as text, so every store of one group shares a key; group 42
            // gives "42".
            return info.getGroupId() + "";
        }

        @Override
        public String getAvailableService(MembershipCardGroupDTO.StoreForMapInfo storeForMapInfo) {
            return storeForMapInfo.getAvailableService();
        }
    };

    public MembershipCardMapFragment() {
        ChannelEnum channel = ChannelEnum.RFCard;
    }

    /**
     * Bundle.getSerializable gives null when no "filter" entry was stored, and the cast passes
     * that null on.
     */
    private FilterSelections getFilterSelections() {
        return (FilterSelections)getArguments().getSerializable("filter");
    }

	/**
	 * Arguments are written to getArguments() under "channel", "filter", "lat" and "lon". Other methods read
	 * "filter" and "channel" back by the same keys, so those names must stay in step.
	 */
	public static MembershipCardMapFragment newInstance(ChannelEnum channel, FilterSelections filter,
                                                       double lat, double lon, int pageTheme) {
		MembershipCardMapFragment fragment = new MembershipCardMapFragment();
        fragment.setPageTheme(pageTheme);
        fragment.getArguments().putSerializable("channel", channel);
        fragment.getArguments().putSerializable("filter", filter);
        fragment.getArguments().putDouble("lat", lat);
        fragment.getArguments().putDouble("lon", lon);
		return fragment;
	}

    /**
     * Reports a selection only while the fragment is attached and visible.
     */
    @Override public boolean hasSelection() {
        return isAdded() && isVisible();
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listener and adapter are set before the tracker exists; map events from here on reach
        // listCallback and storeInfoProvider.
        setItemListener(listCallback);
        setDataAdapter2(storeInfoProvider);
        try {
            presenter = new LocationChangeTracker();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * A null store is ignored. The analytics event and the screen launch sit in separate try
     * blocks, so a failing event still lets the detail page open. String.valueOf turns a null name
     * into the text "null" for the event.
     */
    private void openStoreDetail(MembershipCardGroupDTO.StoreForMapInfo storeGroup){
        if (storeGroup == null) return;

        try {
            AnalyticsTracker.sendEventWithPairs("\u4e00\u822c\u985e\u5225\u5217\u8868\u9801",
                    "\u9ede\u64ca\u5730\u5716\u719f\u5ba2\u5361",
                    String.valueOf(storeGroup.getName()));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            // The detail screen gets the group id and uses the store name as its page title.
            Intent detail = new Intent(getActivity(), MembershipCardDetailActivity.class);
            detail.putExtra("groupId",storeGroup.getGroupId());
            detail.putExtra("pageTitle", storeGroup.getName());
            startActivity(detail);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Every argument is sent as text; categoryId, classificationId and sortType are unboxed by
     * Integer.toString, so callers pass non-null values, as loadStoresForMap does.
     */
    private void requestStoreGroups(Integer categoryId, Integer classificationId,
            Integer sortType, final double lat, final double lon) {
        // The request also carries the screen density bucket and the fixed values "true" and "0".
        // subscribeOn puts the call on the IO scheduler and observeOn brings the callbacks to the
        // main thread, where markers and toasts can be touched.
        ServiceRegistry.getInstance().membershipCardService
                .getMembershipCardGroupListV2(Integer.toString(categoryId),
                        Integer.toString(classificationId),
                        Integer.toString(sortType),
                        Double.toString(lat),
                        Double.toString(lon),
                        Integer.toString(SystemUtility.getDensityBucket()),
                        "true",
                        "0")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<MembershipCardGroupListDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        // A network or parsing error resets the tracker and adds no markers.
                        presenter.reset();
                    }

                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<MembershipCardGroupListDTO>> response) {
                        // Markers are added only when all four checks pass: HTTP success, a body,
                        // isResponseOK and isDataValid; any other outcome resets the tracker.
                        if (response.isSuccessful() && response.body() != null && response.body().isResponseOK() && response.body().isDataValid()) {
                            onGroupsLoaded(response.body().getData().getMembershipCardGroupDTOList());
                        } else {
                            presenter.reset();
                        }
                    }

                });
    }

    /**
     * Returns without change when isVisible() is false or groups is null. An empty list shows the
     * map_nodeal message instead of adding markers.
     */
    public void onGroupsLoaded(List<MembershipCardGroupDTO> groups) {
        try {
            if (!isVisible() || groups == null) return;

            if (groups.size() == 0) {
                FlyApp.showToast(getString(R.string.map_nodeal));
            } else {
                // Flattens all groups into one list: groups with 3 and 2 stores give 5 items, each
                // carrying its own group's id.
                List<MembershipCardGroupDTO.StoreForMapInfo> stores = new ArrayList<>();
                for (MembershipCardGroupDTO group : groups)
                    stores.addAll(group.getStoresForMap());
                addItems(stores);
            }
        } catch (Exception e) {
            // A failure here, for example once the fragment has lost its context, is logged and
            // the response dropped.
            LogUtils.logException(e);
        }
    }

    public void loadStoresForMap(MapBounds mapBounds, FilterSelections filters, boolean forceLoad) {
        // Null bounds do nothing, so no check and no request.
        if (mapBounds != null) {
            // only request when the tracker decides the area or filters need new data
            if (presenter.needsReload(0, ChannelLocationPrefs.getFirstClassificationId(filters, 0),
                    NEAREST_SORT_ID, mapBounds, forceLoad)) {
                // The request is centred on the visible area's centre rather than on its edges.
                double lat = mapBounds.centerLatitude;
                double lon = mapBounds.centerLongitude;

                // Category 0 and the same classification and sort values go to both the tracker
                // check and the request, so the tracker judges exactly what is sent.
                requestStoreGroups(0, ChannelLocationPrefs.getFirstClassificationId(filters, 0),
                        NEAREST_SORT_ID, lat, lon);
            }
        }
    }

    public void setFilterSelections(FilterSelections filter) {
        // Stores the filter under the key getFilterSelections reads, so later camera moves use it.
        getArguments().putSerializable("filter", filter);
    }

    /**
     * Order matters: the filter is stored first so later moves use it, old markers are cleared
     * before the reload, and forceLoad true is passed so the tracker is asked with the force flag.
     * Any failure is logged.
     */
    @Override public void applySelections(FilterSelections selections) {
        try {
            setFilterSelections(selections);
            clearMarkers();
            MapBounds bounds = this.getVisibleBounds();
            loadStoresForMap(bounds, selections, true);
            hideDescription();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The argument and resource reads below sit in a try block, so a failure is logged and
        // creation goes on.
        super.onCreate(savedInstanceState);

        try {
            ChannelEnum channel = (ChannelEnum)getArguments().getSerializable("channel");
            String haveStr = getResources().getString(R.string.rfcard_map_have);
            String havetnStr = getResources().getString(R.string.rfcard_map_havent);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
