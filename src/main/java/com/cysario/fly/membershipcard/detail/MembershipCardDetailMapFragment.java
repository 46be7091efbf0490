/*
 * Shows membership-card stores as map markers through E7MapFragment and opens a store's detail
 * screen when one is picked. newInstance puts the stores as a JSON string, start coordinates and
 * an analytics category into the arguments. onActivityCreated registers the cluster listener and
 * marker info provider, parses the JSON into StoreForMapInfo items and passes them to showStores;
 * refreshStores reuses that path for new lists. A single store, or a one-item cluster, goes to
 * openStoreDetail, which sends an analytics event and starts MembershipCardDetailActivity.
 */
package com.cysario.fly.membershipcard.detail;

import android.content.Intent;
import android.os.Bundle;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.JsonHelper;
import com.cysario.fly.map.E7MapFragment;
import com.cysario.fly.map.MapCameraPosition;
import com.cysario.fly.map.MarkerInfoProvider;
import com.cysario.fly.membershipcard.model.MembershipCardGroupDTO;
import com.google.gson.reflect.TypeToken;
import com.teldebex.e7plife.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MembershipCardDetailMapFragment extends E7MapFragment<MembershipCardGroupDTO.StoreForMapInfo> {
    /**
     * Both start empty and are replaced from string resources in onCreate; if that lookup throws,
     * the exception is logged and they stay empty.
     */
    private String haveText = "";
    private String haventText = "";

    public static MembershipCardDetailMapFragment newInstance(String storesJson, double latitude, double longitude, String trackingCategory, int pageTheme) {
        MembershipCardDetailMapFragment fragment = new MembershipCardDetailMapFragment();
        fragment.setPageTheme(pageTheme);
        // The JSON String goes in through putSerializable and is read back in onActivityCreated
        // with getString under the same "datakey" key.
        fragment.getArguments().putSerializable("datakey", storesJson);
        fragment.getArguments().putDouble("lat", latitude);
        fragment.getArguments().putDouble("lon", longitude);
        fragment.getArguments().putString("trackingCategory", trackingCategory);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            haveText = getResources().getString(R.string.rfcard_map_have);
            haventText = getResources().getString(R.string.rfcard_map_havent);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener and provider are set before the stores are parsed and shown, so addMarkers
        // runs with the provider already in place to give each store's position, title and id.
        super.setMapListener(clusterListener);
        super.setMarkerInfoProvider(markerInfoProvider);
        try {
            String data = getArguments().getString("datakey");
            // The anonymous TypeToken subclass keeps the full generic List of StoreForMapInfo type
            // at runtime, so the JSON helper receives the element type rather than a raw List.
            Type dataType = new TypeToken<List<MembershipCardGroupDTO.StoreForMapInfo>>() {
            }.getType();
            List<MembershipCardGroupDTO.StoreForMapInfo> storeList = (List<MembershipCardGroupDTO.StoreForMapInfo>) JsonHelper.fromJson(data, dataType);
            showStores(storeList);
        } catch (Exception ex) {
            // Parse or display errors are logged rather than thrown, so the fragment still
            // finishes creating.
            ErrorLogger.logException(ex);
        }
    }

    public void refreshStores(List<MembershipCardGroupDTO.StoreForMapInfo> storeList) {
        try {
            showStores(storeList);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    private E7MapFragment.MapListener<MembershipCardGroupDTO.StoreForMapInfo> clusterListener = new MapListener<MembershipCardGroupDTO.StoreForMapInfo>() {

        @Override
        public void onCameraChanged(MapCameraPosition position) {
        }

        // A null or empty cluster is ignored. One store opens its detail screen directly. Two or
        // more are listed through showItems under a fixed title passed to showDescription.
        @Override
        public void onClusterSelected(ArrayList<MembershipCardGroupDTO.StoreForMapInfo> aStoreList) {
            try {
                if (aStoreList == null || aStoreList.size() == 0)
                    return;
                if (aStoreList.size() == 1) {
                    openStoreDetail(aStoreList.get(0));
                } else {
                    showItems(aStoreList);
                    showDescription("店家資訊", false);
                }
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }

        @Override
        public void onItemSelected(MembershipCardGroupDTO.StoreForMapInfo aInfo) {
            openStoreDetail(aInfo);
        }
    };

    private void openStoreDetail(MembershipCardGroupDTO.StoreForMapInfo aStore) {
        // A null store does nothing. Tracking and navigation sit in separate try blocks, so a
        // failed analytics call still lets the detail activity start; the category falls back to
        // "" when none was stored.
        if (aStore != null) {
            try {
                AnalyticsTracker.sendEventWithPairs(getArguments().getString("trackingCategory", ""), "點擊地圖熟客卡", new String[]{String.valueOf(aStore.getName())});
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
            try {
                Intent i = new Intent(getActivity(), MembershipCardDetailActivity.class);
                // The detail activity receives the store's group id as "groupId" and its name as
                // "pageTitle".
                i.putExtra("groupId", aStore.getGroupId());
                i.putExtra("pageTitle", aStore.getName());
                startActivity(i);
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }

    }

    /**
     * A null list is only logged, an empty list shows the map_nomembershipcard toast, and any
     * other list goes to addMarkers; exceptions are logged, not thrown.
     */
    public void showStores(List<MembershipCardGroupDTO.StoreForMapInfo> storeList) {
        try {
            if (storeList == null) {
                ErrorLogger.log("list == null");
            } else if (storeList.size() == 0) {
                FlyApp.showToast(getString(R.string.map_nomembershipcard));
            } else {
                addMarkers(storeList);
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    @Override
    public void moveToLocation(double latitude, double longitude) {
        // Writes the new coordinates into the arguments before moving the camera, so "lat" and
        // "lon" hold the last requested location rather than the starting one.
        getArguments().putDouble("lat", latitude);

        getArguments().putDouble("lon", longitude);
        super.moveToLocation(latitude, longitude);
    }


    /**
     * Derives all marker data from the store itself: the position comes from getLatLng, the id is
     * the group id as text, and extra info is always empty.
     */
    private MarkerInfoProvider<MembershipCardGroupDTO.StoreForMapInfo> markerInfoProvider = new MarkerInfoProvider<MembershipCardGroupDTO.StoreForMapInfo>() {
        @Override
        public double getLongitude(MembershipCardGroupDTO.StoreForMapInfo store) {
            return store.getLatLng().longitude;
        }

        @Override
        public double getLatitude(MembershipCardGroupDTO.StoreForMapInfo store) {
            return store.getLatLng().latitude;
        }

        @Override
        public String getId(MembershipCardGroupDTO.StoreForMapInfo store) {
            return String.valueOf(store.getGroupId());
        }

        @Override
        public String getExtraInfo(MembershipCardGroupDTO.StoreForMapInfo store) {
            return "";
        }

        @Override
        public String getService(MembershipCardGroupDTO.StoreForMapInfo aStoreForMapInfo) {
            return aStoreForMapInfo.getAvailableService();
        }

        @Override
        public String getDescription(MembershipCardGroupDTO.StoreForMapInfo store) {
            return store.getOfferDescription();
        }

        @Override
        public String getTitle(MembershipCardGroupDTO.StoreForMapInfo store) {
            return store.getName();
        }

        @Override
        public boolean isCluster(List<MembershipCardGroupDTO.StoreForMapInfo> aItems) {
            // A group counts as a cluster only when it holds more than one store: two items form a
            // cluster, while a single store never does.
            return aItems.size() > 1;
        }
    };

}
