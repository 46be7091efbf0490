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
import com.google.android.gms.maps.e;
import com.google.android.gms.maps.f;
import com.google.android.gms.maps.g;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.map.adapter.MapInfoWindowAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the screen into a map over the top half and a store list below. Stores come from
 * ExplanationActivity, and the list and pins stay in step through shared indices.
 */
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
  int selectedIndex = 999;
  int currentIndex = 0;

  private int mapHeight;
  int headerHeight;

  /**
   * Must be called before onActivityCreated, which reads both values. For example, mapH 1200 and
   * header 100 give a 600 map, a list top margin of 600 and a layout height of 600 - 200 = 400.
   * Zeros leave the map with no height.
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

    RelativeLayout.LayoutParams mapParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mapHeight/2);
    mapLayout.setLayoutParams(mapParam);

    RelativeLayout.LayoutParams listParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    listParam.topMargin = mapHeight/2;
    listLayout.setLayoutParams(listParam);

    int layoutHeight = mapHeight/2 - headerHeight*2;

    // Only records the position. The camera moves to it later, on toggle.
    activity.withLocation(new LocationCallback() {
      @Override
      public void onLocation(Location location) {
        lastLatLng = new LatLng(location.getLatitude(), location.getLongitude());
      }
    });

    mapView = (MapView) getView().findViewById(R.id.map);
    mapView.a(savedInstanceState);
    mapView.a();
    MapsInitializer.a(getActivity());
    googleMap = mapView.getMap();
    // normal map type
    googleMap.a(1);
    googleMap.a(new MapInfoWindowAdapter(getActivity(), R.layout.map_dialog_info_window));

    googleMap.a(true);

    googleMap.c().b(true);
    googleMap.c().a(true);

    // A null location here throws a NullPointerException before any listener is set.
    Location mainPosition = LocationUtility.getLocation();

    googleMap.b(CameraUpdateFactory.a(this.toLatLng(mainPosition.getLatitude(), mainPosition.getLongitude()), zoomLevel));

    googleMap.a(new e() {

      @Override
      public void a(CameraPosition cameraPosition) {
      }

    });

    listView = (ListView) getView().findViewById(R.id.list);
    adapter = new StoreAdapter(this);

    expandedParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    collapsedParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight);

    explanationLayout = (ExplanationLayout) getView().findViewById(R.id.layout);
    explanationLayout.setMapLayout(mapLayout, listView, expandedParams);
    explanationLayout.setHeight(layoutHeight);

    explanationLayout.setOnRefreshListener(new OnRefreshListener() {

          @Override
          public void onToggle(Boolean on) {
            explanationLayout.markUpdated();

            // Fallback when no location callback or list click has set a position yet.
            if (lastLatLng == null) {
              Location mainPosition = LocationUtility.getLocation();
              lastLatLng = toLatLng(mainPosition.getLatitude(), mainPosition.getLongitude());
            }

            // The true state uses zoom 15 and a full-height list. The false state uses zoom 17 and
            // shrinks the list to the header height.
            if (on) {

              googleMap.b(CameraUpdateFactory.a(lastLatLng, zoomLevel));
              imageView.setVisibility(View.VISIBLE);
              textView.setVisibility(View.GONE);
              listView.setLayoutParams(expandedParams);

              if (handler != null) {
                handler = null;
              }

              handler = new Handler();
              // Re-selects currentIndex 200 ms later, after the list has taken its new size.
              handler.postDelayed(scrollRunnable, 200);

            } else {
              googleMap.b(CameraUpdateFactory.a(lastLatLng, zoomLevel + 2));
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

    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View v, int i, long k) {

        listView.setSelection(i);

        // List positions, stores and markers share one index: markers are built in store order, so
        // markers.get(i) is the pin for stores.get(i).
        lastLatLng = new LatLng(stores.get(i).Coordinates.Latitude, stores.get(i).Coordinates.Longitude);

        // Same zoom rule as the toggle, so a click matches the current state.
        if (explanationLayout.getState()) {
          googleMap.b(CameraUpdateFactory.a(toLatLng(stores.get(i).Coordinates.Latitude, stores.get(i).Coordinates.Longitude), zoomLevel));
        } else {
          googleMap.b(CameraUpdateFactory.a(toLatLng(stores.get(i).Coordinates.Latitude, stores.get(i).Coordinates.Longitude), zoomLevel + 2));
        }

        markers.get(i).d();
        selectedIndex = i;
        currentIndex = i;
        adapter.notifyDataSetChanged();
      }

    });

    imageView = (ImageView) getView().findViewById(R.id.img);
    textView = (TextView) getView().findViewById(R.id.text);
    // Cleared so a rebuild keeps markers aligned with stores.
    markers.clear();

    for (int i = 0; i < stores.size(); i++) {

      LatLng position = new LatLng(stores.get(i).Coordinates.Latitude, stores.get(i).Coordinates.Longitude);

      MarkerOptions markerOptions = new MarkerOptions()
              .a(position).a(BitmapDescriptorFactory.a(R.drawable.ic_map_pin))
              .a(stores.get(i).StoreName)
              .b(stores.get(i).Address);

      googleMap.a(markerOptions);

      Marker added = googleMap.a(markerOptions);
      markers.add(added);
    }

    googleMap.a(new f() {

      @Override
      public void a(Marker marker) {

        // Find the store whose name matches the marker title
        for (int i = 0; i < stores.size(); i++) {
          String title = marker.b();
          // With duplicate store names, the first store with that name wins. If no name matches,
          // currentIndex keeps the previous store.
          if (stores.get(i).StoreName.compareTo(title) == 0) {
            currentIndex = i; break;
          }
        }

        // Only acts when the layout state is true. Otherwise only currentIndex changes.
        if (explanationLayout.getState()) {
          explanationLayout.toggle();
          lastLatLng = new LatLng(stores.get(currentIndex).Coordinates.Latitude, stores.get(currentIndex).Coordinates.Longitude);
          selectedIndex = currentIndex;
          adapter.notifyDataSetChanged();
        }
      }

    });

    googleMap.a(new g() {

      @Override
      public boolean a(Marker marker) {
        // Find the store whose name matches the marker title
        for (int i = 0; i < stores.size(); i++) {
          String title = marker.b();
          if (stores.get(i).StoreName.compareTo(title) == 0) {
            currentIndex = i; break;
          }
        }

        // If the title matched no store, this selects whatever currentIndex held before.
        selectedIndex = currentIndex;
        adapter.notifyDataSetChanged();
        lastLatLng = new LatLng(stores.get(currentIndex).Coordinates.Latitude, stores.get(currentIndex).Coordinates.Longitude);

        // Scrolls the list to the store only in the false state.
        if (!explanationLayout.getState()) {

          if (handler != null) {
            handler = null;
          }

          handler = new Handler();
          handler.postDelayed(scrollRunnable, 200);
        }

        googleMap.b(CameraUpdateFactory.a(toLatLng(marker.a().a, marker.a().b), zoomLevel));

        return false;
      }

    });
  }

  /**
   * Assigned in onActivityCreated. The listeners and scrollRunnable above run only after that.
   */
  ListView listView;
  StoreAdapter adapter;
  LinearLayout.LayoutParams expandedParams;
  LinearLayout.LayoutParams collapsedParams;
  Handler handler;
  ImageView imageView;
  TextView textView;

  /**
   * Reads currentIndex when it runs, so the latest selection wins over the one at posting time.
   */
  Runnable scrollRunnable = new Runnable() {

    @Override
    public void run() {
      listView.setSelection(currentIndex);
    }
  };

  @Override
  public void onPause() {
    super.onPause();
    // Puts selectedIndex back to its starting value while paused.
    selectedIndex = 999;
    mapView.b();
  }

  @Override
  public void onResume() {
    super.onResume();
    mapView.a();
  }

  @Override
  public void onDestroy() {
    mapView.c();
    super.onDestroy();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    mapView.b(outState);
  }

  @Override
  public void onLowMemory() {
    mapView.d();
    super.onLowMemory();
  }

  private LatLng toLatLng(double latitude, double longitude) {
    return new LatLng(latitude, longitude);
  }
}
