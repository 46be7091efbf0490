/*
 * Shows stores of the card groups as map markers around the camera, and switches back to the list
 * through the host's MapCallback. onStart needs Play services: it centres the map on the last
 * known location and creates the presenter. Each camera move then asks the presenter for stores
 * near the new centre, using the first classification of the filter or 0. onGroupsLoaded matches
 * the results to existing markers by store name: it updates and shows the ones it finds, adds new
 * ones, and hides the rest. Tapping a marker's info window opens the held card or the receive
 * screen for that store.
 */
package com.cysario.fly.deal.rfcard;

import android.app.Activity;
import android.content.Intent;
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
import com.cysario.fly.deal.filter.FilterSelections;
import com.cysario.fly.deal.receive.ReceiveAvtivity;
import com.cysario.fly.deal.rfcard.model.RFCardGroupDTO;
import com.cysario.fly.deal.rfcard.model.RFCardGroupDTO.StoreForMapInfo;
import com.cysario.fly.deal.rfcard.model.RFCardGroupView;
import com.cysario.fly.deal.rfcard.model.RFCardPresenter;
import com.cysario.fly.deal.rfcard.model.RFCardPresenterImpl;
import com.cysario.fly.myrfcard.MyRFCardInfoActivity;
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

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class RFCardsMapFragment extends SherlockMapFragment implements ProfileCallback, RFCardGroupView {
    MapCallback callback;
    RFCardPresenter presenter;
    /**
     * Keyed by store name, which is also each marker's title, so the info window click finds its
     * store by title. Hidden markers stay here and are shown again if a later load returns their
     * name.
     */
    HashMap<String, StoreMarker> markers = new HashMap<String, StoreMarker>();
    FilterSelections filterSelections = null;

    @Override
    public void onAttach(Activity activity) {
	super.onAttach(activity);
	if (activity instanceof MapCallback) {
	    callback = (MapCallback) activity;
	}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View view = super.onCreateView(inflater, container, savedInstanceState);
	setHasOptionsMenu(true);
	return view;
    }

    @Override
    public void onStart() {
	super.onStart();

	if (isPlayServicesAvailable()) {
	    // Runs only when Play services are present. Without them no map is configured and
	    // presenter stays null.
	    Location location = LocationUtility.getLastLocation();
	    final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
	    getMapAsync(new OnMapReadyCallback() {
		@Override
		public void onMapReady(GoogleMap map) {
		    map.setMyLocationEnabled(true);
		    // Starts at zoom 16 on the last location. The camera move also fires the camera change
		    // listener, which triggers the first store load.
		    map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
		    map.setInfoWindowAdapter(new MapInfoWindowAdapter(getActivity(), R.layout.map_dialog_info_window));
		    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
			    StoreMarker pair = markers.get(marker.getTitle());
			    if (pair != null) {
				StoreForMapInfo selectedStore = pair.getStore();
				if (selectedStore != null) {
				    // Same branching as a list row tap: a held card opens by user card id,
				    // otherwise the receive screen opens for the group.
				    if (selectedStore.hasCard()) {
					Intent intent = new Intent(getActivity(), MyRFCardInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("userCardId", selectedStore.getUserCardId());
					intent.putExtras(bundle);
					startActivity(intent);
				    } else {
					Intent intent = new Intent(getActivity(), ReceiveAvtivity.class);
					intent.putExtra("GroupId", selectedStore.getGroupId());
					intent.putExtra("RefereeId", "");
					startActivity(intent);
				    }
				}
			    }
			}
		    });
		    map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
			    LatLng center = new LatLng(position.target.latitude, position.target.longitude);
			    if (filterSelections != null) {
				// Only the first classification id of the filter is sent. Without a filter, 0 is
				// sent.
				presenter.loadStores(filterSelections.getClassificationIds().get(0), center);
			    } else {
				presenter.loadStores(0, center);
			    }
			}
		    });
		}
	    });

	    // Created after getMapAsync is requested. The camera listener that uses it runs only once
	    // the map is ready.
	    presenter = new RFCardPresenterImpl(this);
	    presenter.setGroupView(this);
	}
    }

    private boolean isPlayServicesAvailable() {
	return GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	// menu list or map button
	inflater.inflate(R.menu.rfcards_action, menu);

	if (menu != null) {
	    MenuItem menuItem = menu.findItem(R.id.action_rfcards_map);
	    // The map item is hidden because this screen is the map. The line item asks the host to
	    // show the list.
	    menuItem.setVisible(false);
	    menuItem = menu.findItem(R.id.action_rfcards_line);
	    menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem menuItem) {
		    if (callback != null) {
			callback.showRFCards();
		    }
		    return true;
		}
	    });
	}
    }

    @Override
    public void onGroupsLoaded(List<RFCardGroupDTO> groups) {
	if (!isVisible() || groups == null) {
	    return;
	}
	// Starts with every known store name. Each name found in the new results is taken out, and
	// whatever is left is hidden after the loop.
	HashSet<String> possibleRemove = new HashSet<String>(markers.keySet());
	String have = getResources().getString(R.string.rfcard_map_have);
	String havent = getResources().getString(R.string.rfcard_map_havent);

	for (RFCardGroupDTO rfs : groups) { // Looping each group
	    for (StoreForMapInfo storeForMapInfo : rfs.getStoresForMap()) {
		StoreMarker pair = null;
		for (String key : possibleRemove) {
		    // Removing inside the loop is followed at once by break, so the iterator is not
		    // advanced after the change.
		    if (key.equals(storeForMapInfo.getName())) {
			possibleRemove.remove(key);
			pair = markers.get(key);
			break;
		    }
		}

		if (pair == null) {
		    // A name already taken from possibleRemove in this pass, for example when two groups
		    // share a store, is still found in markers.
		    pair = markers.get(storeForMapInfo.getName());
		}
		String hasRFcard;
		if (storeForMapInfo.hasCard()) {
		    hasRFcard = have;
		} else {
		    hasRFcard = havent;
		}

		if (pair != null) {
		    // show marker
		    Marker marker = pair.getMarker();
		    if (marker != null) {
			// The snippet joins the offer text and the localized have or have-not label with a
			// "|". The store info is replaced so the info window click sees the current ownership.
			marker.setSnippet(new StringBuilder()
			    .append(storeForMapInfo.getOfferDescription())
			    .append("|")
			    .append(hasRFcard)
			    .toString());
			marker.setVisible(true);
		    }
		    markers.put(storeForMapInfo.getName(), new StoreMarker(this, storeForMapInfo, marker));
		} else {
		    MarkerOptions markerOptions = new MarkerOptions()
			.position(storeForMapInfo.getLatLng())
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin))
			.title(storeForMapInfo.getName())
			.snippet(new StringBuilder()
			    .append(storeForMapInfo.getOfferDescription())
			    .append("|")
			    .append(hasRFcard)
			    .toString());
		    // A marker is added only for names never seen before. Repeat names reuse their marker,
		    // so markers are not duplicated across camera moves.
		    Marker marker = getMap().addMarker(markerOptions);
		    StoreMarker sp = new StoreMarker(this, storeForMapInfo, marker);
		    markers.put(storeForMapInfo.getName(), sp);
		}
	    }
	}

	// Stores missing from this result are hidden, not removed, so their entries and markers stay
	// reusable.
	for (String key : possibleRemove) {
	    StoreMarker pair = markers.get(key);
	    if (pair != null) {
		Marker marker = pair.getMarker();
		if (marker != null) {
		    marker.setVisible(false);
		}
	    }
	}
    }

    @Override
    public void onLoadFailed() {
	// nothing to update on the map when loading fails
    }

    @Override
    public void profile(String eventName, String eventGroup) {
	// Profiling events are forwarded to the host activity, and are dropped while the fragment is
	// detached.
	BaseActivity parent = (BaseActivity) getActivity();
	if (parent != null) {
	    parent.profile(eventName, eventGroup);
	}
    }

    public void applyFilter(FilterSelections fs) {
	// Stores a copy of the filter and reloads right away around the current camera centre, without
	// waiting for a camera move.
	filterSelections = new FilterSelections(fs);
	reloadStores();
    }

    public void reloadStores() {
	CameraPosition cameraPos = getMap().getCameraPosition();
	LatLng center = new LatLng(cameraPos.target.latitude, cameraPos.target.longitude);
	if (filterSelections != null) {
	    presenter.loadStores(filterSelections.getClassificationIds().get(0), center);
	} else {
	    presenter.loadStores(0, center);
	}
    }
}
