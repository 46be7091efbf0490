/*
 * Shows a map above a store list, splitting the height given through setSize between them.
 * onActivityCreated fills the list at once from the activity's stores and asks the MapView for its
 * map; setupMap, run when the map is ready, adds one marker per store in list order and wires the
 * listeners. List clicks, marker clicks and info-window clicks share currentIndex, selectedIndex
 * and lastLatLng, so a choice in one view moves the camera or list selection in the other. The
 * ExplanationLayout toggle switches the list between expanded and collapsed sizes and two zoom
 * levels. setSize has to be called before onActivityCreated, which reads the heights.
 */
package com.cysario.fly.deal.familymart.explanation;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.LocationUtility;
import com.cysario.fly.deal.familymart.model.FamilyMartStoreDTO;
import com.cysario.fly.deal.familymart.utility.ExplanationLayout;
import com.cysario.fly.deal.familymart.utility.OnRefreshListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.map.adapter.MapInfoWindowAdapter;

import java.util.ArrayList;
import java.util.List;

public class ExplanationListMapFragment extends BaseFragment {

  private RelativeLayout mapLayout;
  private LinearLayout listLayout;

  GoogleMap googleMap;
  MapView mapView;
  private ExplanationActivity activity;
  List<FamilyMartStoreDTO> stores = new ArrayList<FamilyMartStoreDTO>();
  float zoomLevel = 15;
  LatLng lastLatLng = null;
  ExplanationLayout explanationLayout;
  ArrayList<Marker> markers = new ArrayList<Marker>();
  /**
   * Starts at 999 and is set back to 999 in onPause; list, marker and info-window clicks set it to
   * the chosen store's position.
   */
  int selectedIndex = 999;
  /**
   * Position the list scrolls to when scrollRunnable runs; a marker lookup that finds no matching
   * title leaves it unchanged.
   */
  int currentIndex = 0;

  private int mapHeight;
  int headerHeight;

  /**
   * Both values are read in onActivityCreated and setupMap, so a later call does not resize views
   * already laid out.
   */
  public void setSize(int mapH, int header)
  {
    mapHeight = mapH;
    headerHeight = header;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.explanation_listmap_fragment, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    activity = (ExplanationActivity) getActivity();
    setHasOptionsMenu(true);
    stores = activity.getStores();

    mapLayout = (RelativeLayout) getView().findViewById(R.id.map_layout);
    listLayout = (LinearLayout) getView().findViewById(R.id.list_layout);

    // The map takes the upper half of mapHeight with integer division, e.g. mapHeight 1201 gives
    // 600 px, and the list starts at that same 600 px top margin.
    RelativeLayout.LayoutParams mapParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mapHeight/2);
    mapLayout.setLayoutParams(mapParam);

    RelativeLayout.LayoutParams listParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    listParam.topMargin = mapHeight/2;
    listLayout.setLayoutParams(listParam);

    // The callback only records the position; toggles and clicks later use lastLatLng as the
    // camera target.
    activity.withLocation(new LocationTask() {
      @Override
      public void run(Location location) {
        lastLatLng = new LatLng(location.getLatitude(), location.getLongitude());
      }
    });

    // The store list does not wait for the map.
    listView = (ListView) getView().findViewById(R.id.list);
    adapter = new StoreAdapter(this);
    listView.setAdapter(adapter);

    // A MapView left from an earlier call on this instance is destroyed before the field is
    // replaced.
    if (mapView != null) {
      mapView.onDestroy();
    }
    mapView = (MapView) getView().findViewById(R.id.map);
    mapView.onCreate(savedInstanceState);
    mapView.onResume();
    MapsInitializer.initialize(getActivity());
    // Copied into a final local so the anonymous map callback can pass it on.
    final Bundle state = savedInstanceState;
    mapView.getMapAsync(new OnMapReadyCallback() {
      @Override
      public void onMapReady(GoogleMap map) {
        googleMap = map;
        setupMap(state);
      }
    });
  }

  /** The map part of onActivityCreated, run once the map is ready. */
  private void setupMap(Bundle savedInstanceState) {
    // Half the map height minus two header heights, e.g. mapHeight 1200 and headerHeight 100 give
    // 600 - 200 = 400.
    int layoutHeight = mapHeight/2 - headerHeight*2;
    // normal map type
    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(getActivity(), R.layout.map_dialog_info_window));

    try {
      googleMap.setMyLocationEnabled(true);
    } catch (SecurityException e) {
      // without the location permission the map shows no own position
    }

    googleMap.getUiSettings().setMyLocationButtonEnabled(true);
    googleMap.getUiSettings().setCompassEnabled(true);

    // With no last location yet the camera keeps its default position.
    Location mainPosition = LocationUtility.getLastLocation();

    if (mainPosition != null) {
      googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(this.toLatLng(mainPosition.getLatitude(), mainPosition.getLongitude()), zoomLevel));
    }

    googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

      @Override
      public void onCameraChange(CameraPosition cameraPosition) {
      }

    });


    // Expanded fills the parent; collapsed shrinks the list to one header height.
    expandedParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    collapsedParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight);

    explanationLayout = (ExplanationLayout) getView().findViewById(R.id.layout);
    explanationLayout.setMapLayout(mapLayout, listView, expandedParams);
    explanationLayout.setHeight(layoutHeight);

    explanationLayout.setOnRefreshListener(new OnRefreshListener() {

          @Override
          public void onToggle(Boolean on) {
            explanationLayout.markUpdated();

            // When no location callback or click has set lastLatLng yet, the last known location
            // is used instead.
            if (lastLatLng == null) {
              Location mainPosition = LocationUtility.getLastLocation();
              lastLatLng = toLatLng(mainPosition.getLatitude(), mainPosition.getLongitude());
            }

            // On: camera at zoomLevel (15), image shown, text hidden, list expanded. Off: zoom 17,
            // text shown, list collapsed to header height.
            if (on) {

              googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, zoomLevel));
              imageView.setVisibility(View.VISIBLE);
              textView.setVisibility(View.GONE);
              listView.setLayoutParams(expandedParams);

              if (handler != null) {
                handler = null;
              }

              // The scroll to currentIndex is posted 200 ms later instead of run now, so it comes
              // after the layout change requested above.
              handler = new Handler();
              handler.postDelayed(scrollRunnable, 200);

            } else {
              googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, zoomLevel + 2));
              imageView.setVisibility(View.GONE);
              textView.setVisibility(View.VISIBLE);
              listView.setLayoutParams(collapsedParams);

              if (handler != null) {
                handler = null;
              }

              handler = new Handler();
              handler.postDelayed(scrollRunnable, 200);
            }
          }
    }, 0);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View v, int i, long k) {

        listView.setSelection(i);

        // The same position i indexes stores and markers; they line up because markers are added
        // in store order below.
        lastLatLng = new LatLng(stores.get(i).Coordinates.Latitude, stores.get(i).Coordinates.Longitude);

        // Zoom follows the layout state as in onToggle: 15 when getState is true, 17 otherwise.
        if (explanationLayout.getState()) {
          googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(toLatLng(stores.get(i).Coordinates.Latitude, stores.get(i).Coordinates.Longitude), zoomLevel));
        } else {
          googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(toLatLng(stores.get(i).Coordinates.Latitude, stores.get(i).Coordinates.Longitude), zoomLevel + 2));
        }

        markers.get(i).showInfoWindow();
        selectedIndex = i;
        currentIndex = i;
        adapter.notifyDataSetChanged();
      }

    });

    imageView = (ImageView) getView().findViewById(R.id.img);
    textView = (TextView) getView().findViewById(R.id.text);
    // Cleared first so markers holds exactly one entry per store, in the same order as stores.
    markers.clear();

    for (int i = 0; i < stores.size(); i++) {

      LatLng position = new LatLng(stores.get(i).Coordinates.Latitude, stores.get(i).Coordinates.Longitude);

      MarkerOptions markerOptions = new MarkerOptions()
              .position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin))
              .title(stores.get(i).StoreName)
              .snippet(stores.get(i).Address);

      Marker added = googleMap.addMarker(markerOptions);
      markers.add(added);
    }

    googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

      @Override
      public void onInfoWindowClick(Marker marker) {

        // Find the store whose name matches the marker title
        for (int i = 0; i < stores.size(); i++) {
          String title = marker.getTitle();
          if (stores.get(i).StoreName.compareTo(title) == 0) {
            // The first store with an equal name wins, so duplicate names all resolve to the
            // lowest position.
            currentIndex = i; break;
          }
        }

        // Only while getState is true does an info-window click toggle the layout and update the
        // selection; otherwise nothing else changes.
        if (explanationLayout.getState()) {
          explanationLayout.toggle();
          lastLatLng = new LatLng(stores.get(currentIndex).Coordinates.Latitude, stores.get(currentIndex).Coordinates.Longitude);
          selectedIndex = currentIndex;
          adapter.notifyDataSetChanged();
        }
      }

    });

    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

      @Override
      public boolean onMarkerClick(Marker marker) {
        // Find the store whose name matches the marker title
        for (int i = 0; i < stores.size(); i++) {
          String title = marker.getTitle();
          // Same title lookup as for info windows; with no match, the previous currentIndex is
          // kept and used below.
          if (stores.get(i).StoreName.compareTo(title) == 0) {
            currentIndex = i; break;
          }
        }

        selectedIndex = currentIndex;
        adapter.notifyDataSetChanged();
        lastLatLng = new LatLng(stores.get(currentIndex).Coordinates.Latitude, stores.get(currentIndex).Coordinates.Longitude);

        // When getState is false the list is scrolled to the clicked store after the same 200 ms
        // delay.
        if (!explanationLayout.getState()) {

          if (handler != null) {
            handler = null;
          }

          handler = new Handler();
          handler.postDelayed(scrollRunnable, 200);
        }

        // The camera uses the marker's own position at zoomLevel, whatever the layout state.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(toLatLng(marker.getPosition().latitude, marker.getPosition().longitude), zoomLevel));

        // Returning false lets the map also run its default marker behaviour, opening the info
        // window and centring on the marker.
        return false;
      }

    });
  }

  ListView listView;
  StoreAdapter adapter;
  LinearLayout.LayoutParams expandedParams;
  LinearLayout.LayoutParams collapsedParams;
  Handler handler;
  ImageView imageView;
  TextView textView;

  /**
   * Reads currentIndex when it runs, not when it was posted, so a later click before the 200 ms
   * pass changes the target.
   */
  Runnable scrollRunnable = new Runnable() {

    @Override
    public void run() {
      listView.setSelection(currentIndex);
    }
  };

  /**
   * MapView needs its host to forward lifecycle calls, which this method and those below do.
   */
  @Override
  public void onPause() {
    super.onPause();
    // The selected position is dropped whenever the fragment pauses.
    selectedIndex = 999;
    mapView.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    mapView.onResume();
  }

  @Override
  public void onDestroy() {
    // The map is destroyed before the fragment's own teardown runs.
    mapView.onDestroy();
    super.onDestroy();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    mapView.onSaveInstanceState(outState);
  }

  @Override
  public void onLowMemory() {
    mapView.onLowMemory();
    super.onLowMemory();
  }

  private LatLng toLatLng(double latitude, double longitude) {
    return new LatLng(latitude, longitude);
  }
}
