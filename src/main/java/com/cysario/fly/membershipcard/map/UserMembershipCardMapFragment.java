/*
 * Shows the user's membership-card stores as map markers and opens a card detail screen when one
 * is picked. Once the activity exists, onActivityCreated registers the selection listener and the
 * marker provider with the base map. It then asks the card service for the user's cards near the
 * last known location. The success callback flattens each group's stores into one list and adds
 * them as markers. A single marker, or a cluster holding one store, opens the detail activity by
 * group id; a larger cluster is listed instead, and failing steps are logged through ErrorLogger
 * rather than thrown.
 */
package com.cysario.fly.membershipcard.map;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.cysario.fly.ServiceLocator;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.LocationUtility;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.BeaconHelper;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.common.model.ApiErrorInfo;
import com.cysario.fly.map.CameraInfo;
import com.cysario.fly.map.E7MapFragment;
import com.cysario.fly.map.MarkerProvider;
import com.cysario.fly.membershipcard.detail.MembershipCardDetailActivity;
import com.cysario.fly.membershipcard.model.MembershipCardGroupDTO;
import com.cysario.fly.membershipcard.model.UserMembershipCardListDTO;
import com.cysario.fly.membershipcard.model.UserMembershipCardService;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class UserMembershipCardMapFragment extends E7MapFragment<MembershipCardGroupDTO.StoreForMapInfo> {
    private UserMembershipCardService cardService;

    /**
     * Camera moves are ignored; only taps on a marker or a cluster lead to an action.
     */
    private E7MapFragment.MapListener<MembershipCardGroupDTO.StoreForMapInfo> storeListener = new E7MapFragment.MapListener<MembershipCardGroupDTO.StoreForMapInfo>() {
        @Override
        public void onCameraChanged(CameraInfo cameraInfo) {

        }

        @Override
        public void onItemSelected(MembershipCardGroupDTO.StoreForMapInfo selected) {
            openStoreDetail(selected);
        }

        @Override
        public void onClusterSelected(ArrayList<MembershipCardGroupDTO.StoreForMapInfo> selected) {
            try {
                if (selected == null || selected.size() == 0) {return;}
                // One store skips the list and opens its detail directly; two or more are handed
                // to showItems together with a fixed heading.
                if (selected.size() == 1) {
                    openStoreDetail(selected.get(0));
                }
                else {
                    showItems(selected);
                    showDescription("店家資訊", false);
                }

            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    };

    /**
     * A null selection does nothing. Analytics and navigation sit in separate try blocks, so a
     * tracking failure still lets the detail screen open; String.valueOf turns a null name into
     * the text "null" for the event.
     */
    private void openStoreDetail(MembershipCardGroupDTO.StoreForMapInfo selected) {
        if (selected != null) {
            try{
                AnalyticsTracker.sendEventWithPairs("我的熟客卡", "點擊地圖熟客卡", new String[]{String.valueOf(selected.getName())});
            }  catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            Intent intent = null;
            try {
                intent = new Intent(getActivity(), MembershipCardDetailActivity.class);
                // The group id and the store name travel under these extra keys, so renaming a key
                // changes what the detail activity receives.
                intent.putExtra("groupId", selected.getGroupId());
                intent.putExtra("pageTitle", selected.getName());

                startActivity(intent);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    /**
     * On success only a non-null result is passed on, and keepAliveTime and clientError are not
     * inspected; a failure is dropped without any message to the user.
     */
    private UserMembershipCardService.UserCardCallback userCardCallback = new UserMembershipCardService.UserCardCallback() {
        @Override
        public void onSuccess(int futureId, UserMembershipCardListDTO data, String keepAliveTime, ApiErrorInfo clientError) {
            if (data != null) {
                showStoresFromGroups(data.getUserCardList());
            }
        }

        @Override
        public void onFailure(int futureId, int statusCode, Void failureResponse, String message) {

        }
    };

    /**
     * The lat and lon given here go into the arguments bundle; the fetch in onActivityCreated uses
     * the last known location instead of these values.
     */
    public static UserMembershipCardMapFragment newInstance(double lat, double lon, int pageTheme) {
        UserMembershipCardMapFragment mapFragment = new UserMembershipCardMapFragment();
        mapFragment.setPageTheme(pageTheme);
        mapFragment.getArguments().putDouble("lat", lat);
        mapFragment.getArguments().putDouble("lon", lon);
        return mapFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both are registered before the fetch starts, so the base map already has the provider
        // when the callback adds markers.
        super.setListener2(storeListener);
        super.setDataAdapter2(markerProvider);

        try {
            cardService = ServiceLocator.getUserMembershipCardService();

            // If reading the location or starting the fetch throws, the error is logged and the
            // map gets no card markers.
            Location location = LocationUtility.getLastLocation();
            cardService.fetchUserCards(0,
                    location.getLatitude(), location.getLongitude(), BeaconHelper.getBeaconId(), userCardCallback);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Does nothing when the fragment is not visible or the list is null, so a late callback has no
     * effect. An empty list shows the map_nodeal string as a toast instead. For groups with 3 and
     * 2 stores, one list of 5 stores is added in group order.
     */
    public void showStoresFromGroups(List<MembershipCardGroupDTO> storeGroups) {
        try {
            if (isVisible() && storeGroups != null) {
                if (storeGroups.size() == 0) {
                    FlyApp.showToast(getString(R.string.map_nodeal));
                    return;
                }

                List<MembershipCardGroupDTO.StoreForMapInfo> stores = new ArrayList<MembershipCardGroupDTO.StoreForMapInfo>();

                for (MembershipCardGroupDTO group : storeGroups) {
                    stores.addAll(group.getStoresForMap());
                }
                addMarkers(stores);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    private MarkerProvider<MembershipCardGroupDTO.StoreForMapInfo> markerProvider = new MarkerProvider<MembershipCardGroupDTO.StoreForMapInfo>() {
        @Override
        public double latitudeOf(MembershipCardGroupDTO.StoreForMapInfo item) {
            // Latitude is the a field of getLatLng and longitude is the b field.
            return item.getLatLng().a;
        }

        @Override
        public double longitudeOf(MembershipCardGroupDTO.StoreForMapInfo item) {
            return item.getLatLng().b;
        }

        @Override
        public String keyOf(MembershipCardGroupDTO.StoreForMapInfo item) {
            // The key is the group id as text, so stores in the same group get the same key;
            // snippets are always empty.
            return item.getGroupId() + "";
        }

        @Override
        public String nameOf(MembershipCardGroupDTO.StoreForMapInfo item) {
            return item.getName();
        }

        @Override
        public String descriptionOf(MembershipCardGroupDTO.StoreForMapInfo item) {
            return item.getOfferDescription();
        }

        @Override
        public String snippetOf(MembershipCardGroupDTO.StoreForMapInfo item) {
            return "";
        }

        @Override
        public boolean isClustered(List<MembershipCardGroupDTO.StoreForMapInfo> items) {
            // A list of two or more items counts as a cluster; a single item does not.
            return items.size() > 1;
        }

        @Override
        public String serviceOf(MembershipCardGroupDTO.StoreForMapInfo item) {
            // The service string is returned as is, without going through AvailableServiceEnum.
            return item.getAvailableService();
        }
    };
}
