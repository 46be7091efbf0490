/*
 * Shows coupon sellers as pins on a Google map centred on the last known location, and loads the
 * sellers near the new centre after each camera move. Map setup and presenter creation run in
 * onStart only when Play Services reports success. The presenter's showSellers callback replaces
 * all markers with one pin per seller and maps each marker id back to its seller. Tapping a pin's
 * info window runs a coupon task for that seller, and the list menu item asks the host activity to
 * go back to the coupon list.
 */
package com.cysario.fly.deal.coupon;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import com.cysario.fly.BaseActivity;
import com.cysario.fly.ProfileCallback;
import com.cysario.fly.app.utility.LocationUtility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.map.adapter.MapInfoWindowAdapter;
import com.cysario.fly.compatibility.coupon.CouponActionTask;
import com.cysario.fly.deal.rfcard.SherlockMapFragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CouponsMapFragment extends SherlockMapFragment implements
        ProfileCallback,
        SellersView {

    /**
     * Created once in onStart and reused; it stays null when Play Services is not available.
     */
    CouponsPresenter presenter;
    CouponBackListener callback;
    /**
     * Keyed by MarkerOptions; rebuilt along with markerIdSellers on each non-empty result.
     */
    HashMap<MarkerOptions,SellerDTO> markerSellers;
    /**
     * Maps marker id to seller for the info-window click handler; null until the first non-empty
     * result.
     */
    private HashMap<String,SellerDTO> markerIdSellers;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof CouponBackListener) {
            callback = (CouponBackListener)activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // All map setup and presenter creation happen only when Play Services is available.
        // Otherwise presenter stays null. This runs on every start, reusing the presenter
        // once created.
        if (isPlayServicesAvailable()) {
            // center at current user location
            Location currentLocation = LocationUtility.getLastLocation();
            // The same centre sets the first camera position, at zoom 16, and the first
            // nearby-seller load below.
            final LatLng center = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    map.setMyLocationEnabled(true);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 16));
                    // Info windows use the custom layout; showSellers builds each snippet as the
                    // coupon content, a pipe, then the count text.
                    map.setInfoWindowAdapter(new MapInfoWindowAdapter(getActivity(), R.layout.map_dialog_info_window));

                    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            // The seller kept under the tapped marker's id gets a coupon task. No match
                            // does nothing.
                            SellerDTO seller = markerIdSellers.get(marker.getId());
                            if (seller != null) {
                                CouponActionTask task = new CouponActionTask(getActivity());
                                task.getParams().setSellerId(seller.getId());
                                task.execute();
                            }
                        }
                    });

                    map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            // Each camera move reloads sellers around the new target with the same
                            // "0" argument as the first load.
                            LatLng target = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
                            presenter.loadSellersNear("0", target);
                        }
                    });
                }
            });

            // Only the first start builds the presenter; later starts reuse it and reload near the
            // new centre.
            if (presenter == null) {
                presenter = new CouponsPresenterImpl(this);
                presenter.setSellersView(this);
            }
            presenter.loadSellersNear("0", center);
        }
    }

    private boolean isPlayServicesAvailable() {
        // Only SUCCESS counts; any other status skips all map setup.
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS;
    }

    /**
     * The map view hides its own map item and wires the list item to the host's showCoupons, the
     * reverse of CouponsFragment's menu.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.coupon_action, menu);

        if (menu != null) {
            MenuItem menuItem = menu.findItem(R.id.action_coupon_map);
            menuItem.setVisible(false);

            menuItem = menu.findItem(R.id.action_coupon_line);
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    if (callback != null)
                        callback.showCoupons();

                    return true;
                }
            });
        }
    }

    @Override
    public void profile(String message, String traceId) {
        // Passes profiling messages on to the host BaseActivity; skipped when getActivity returns
        // null because the fragment is detached.
        com.cysario.fly.BaseActivity activity = (com.cysario.fly.BaseActivity) getActivity();
        if (activity != null)
            activity.profile(message, traceId);
    }

    @Override
    public void onLoadFailed() {
    }

    @Override
    public void showSellers(List<SellerDTO> sellers) {
        if (this.isVisible()) {
            // A null or empty result leaves the current markers in place.
            if (sellers!=null && sellers.size()>0){
                // 加入新的標記 (in place of the last result's, which every camera move reloads)
                getMap().clear();
                // Both maps are replaced, not merged, to match the map that was just cleared.
                markerSellers = new HashMap<MarkerOptions,SellerDTO>();
                markerIdSellers = new HashMap<String,SellerDTO>();
                for (SellerDTO seller : sellers) {
                    LatLng sellerPosition = new LatLng(seller.getLatitude(), seller.getLongitude());
                    MarkerOptions markerOption=new MarkerOptions().position(sellerPosition).
                                   icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin));
                    markerOption.title(seller.getName());
                    // The {no} placeholder in coupon_count becomes the seller's coupon count; a
                    // count of 3 puts "3" in its place.
                    String countStr=getResources().getString(R.string.coupon_count);
                    countStr=countStr.replace("{no}", String.valueOf(seller.getCouponCount()));
                    markerOption.snippet(seller.getCouponContent()+"|"+countStr);
                    Marker addedMarker = getMap().addMarker(markerOption);
                    // The key is the id of the marker actually added, because the info-window
                    // click hands back only the Marker.
                    markerIdSellers.put(addedMarker.getId(), seller);
                    markerSellers.put(markerOption,seller);
                }
            }
        }
    }
}
