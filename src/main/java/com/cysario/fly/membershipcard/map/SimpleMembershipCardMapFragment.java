/*
 * Shows membership-card stores as map markers with the same marker adapter and tap handling as
 * MembershipCardMapFragment, but issues no requests of its own. onMapMoved does nothing, so camera
 * moves never reload; markers come only from items given to the base map. A tapped single store
 * opens MembershipCardDetailActivity, and a marker holding several stores opens the description
 * list. The factory takes only a position and page theme, with no channel or filter.
 */
package com.cysario.fly.membershipcard.map;

import android.content.Intent;
import android.os.Bundle;

import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.map.MapBounds;
import com.cysario.fly.map.MapItemSource;
import com.cysario.fly.map.ProductMapFragment;
import com.cysario.fly.membershipcard.detail.MembershipCardDetailActivity;
import com.cysario.fly.membershipcard.model.MembershipCardGroupDTO;

import java.util.ArrayList;
import java.util.List;

public class SimpleMembershipCardMapFragment extends ProductMapFragment<MembershipCardGroupDTO.StoreForMapInfo> {

    private ItemListener<MembershipCardGroupDTO.StoreForMapInfo> listCallback =
            new ItemListener<MembershipCardGroupDTO.StoreForMapInfo>() {
                // Camera moves are ignored, so the marker set never changes when the user pans or
                // zooms.
                @Override public void onMapMoved(MapBounds bound) {
                }

                @Override public void onMarkerItemsClick(ArrayList<MembershipCardGroupDTO.StoreForMapInfo> infoArrayList) {
                    try {
                        // A null or empty marker list is ignored.
                        if (infoArrayList == null || infoArrayList.size() == 0) return;

                        // One store opens its detail page; two or more fill the description list
                        // and show it under a fixed title.
                        if (infoArrayList.size() == 1) {
                            MembershipCardGroupDTO.StoreForMapInfo addv = infoArrayList.get(0);
                            SimpleMembershipCardMapFragment.this.openStoreDetail(addv);
                        } else {
                            SimpleMembershipCardMapFragment.this.setDescriptionItems(infoArrayList);
                            SimpleMembershipCardMapFragment.this.showDescription("\u5e97\u5bb6\u8cc7\u8a0a", false);
                        }
                    } catch (Exception e) {
                        // Any failure while handling the tap is logged, and the tap then does
                        // nothing.
                        LogUtils.logException(e);
                    }
                }

                @Override public void onItemClick(MembershipCardGroupDTO.StoreForMapInfo storeForMapInfo) {
                    SimpleMembershipCardMapFragment.this.openStoreDetail(storeForMapInfo);
                }};

    /**
     * Same mapping as the other map fragment: position from LatLng, name, offer text, no price and
     * the group id as key.
     */
    private MapItemSource<MembershipCardGroupDTO.StoreForMapInfo> storeInfoProvider =
            new MapItemSource<MembershipCardGroupDTO.StoreForMapInfo>() {
                @Override public boolean hasMore(List<MembershipCardGroupDTO.StoreForMapInfo> infoList) {
                    // True only when the list holds two or more items.
                    return infoList.size() > 1;
                }

                @Override public double getLatitude(MembershipCardGroupDTO.StoreForMapInfo address) {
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
                    // Stores of one group share this key, for example "42" for group 42.
                    return info.getGroupId() + "";
                }

                @Override
                public String getAvailableService(MembershipCardGroupDTO.StoreForMapInfo storeForMapInfo) {
                    return storeForMapInfo.getAvailableService();
                }
            };

    /**
     * Only the position and theme go into the arguments bundle; there is no "channel" or "filter"
     * entry.
     */
    public static SimpleMembershipCardMapFragment newInstance(double lat, double lon, int pageTheme) {
        SimpleMembershipCardMapFragment fragment = new SimpleMembershipCardMapFragment();
        fragment.setPageTheme(pageTheme);
        fragment.getArguments().putDouble("lat", lat);
        fragment.getArguments().putDouble("lon", lon);
        return fragment;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listener and adapter must be set here for taps and marker text to work.
        setItemListener(listCallback);
        setDataAdapter2(storeInfoProvider);
        try {
            // A failure in ModelFactory.createMembershipCardListModel is logged so the map still
            // starts.
            ModelFactory.createMembershipCardListModel();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Same launch as the other map fragment, but the analytics event is sent under a different
     * first label. A null store is ignored, and the event and the launch fail independently.
     */
    private void openStoreDetail(MembershipCardGroupDTO.StoreForMapInfo storeGroup){
        if (storeGroup == null) return;

        try {
            AnalyticsTracker.sendEventWithPairs("\u6211\u7684\u719f\u5ba2\u5361",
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only runs the base class's setup.
        super.onCreate(savedInstanceState);
    }
}
