/*
 * Shows items of any type as pins on a Google Map, grouping items that share a latitude and
 * longitude under one marker, and slides up a list panel describing a group. Items enter through
 * addMarkers into itemsByKey, and refreshMarkers draws one marker per key once the map exists. The
 * map arrives later through getMapAsync and onMapReady, so pendingItem, clearPending and
 * initialCameraPending carry over requests made before then. A MapListener receives camera, item
 * and group events, and a DataAdapter supplies coordinates, keys and texts; onStart throws if
 * either is missing.
 */
package com.cysario.fly.map;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.LocationUtility;
import com.cysario.fly.app.utility.StringUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.gson.JsonObject;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * T is opaque here: every coordinate, key and text is read through the DataAdapter, so the same
 * fragment serves any item type.
 */
public class E7MapFragment<T> extends BaseFragment implements OnMapReadyCallback {

    /**
     * First item of an addMarkers call made while googleMap was still null; refreshMarkers later
     * centres on it if the camera is still pending and no valid argument location exists.
     */
    private T pendingItem = null;

    /**
     * The CameraInfo passed to onCameraChanged is the single instance this fragment keeps
     * mutating, so a receiver must copy any field it wants to keep.
     */
    public interface MapListener<T> {

        void onCameraChanged(CameraInfo cameraInfo);

        void onItemSelected(T data);

        void onClusterSelected(ArrayList<T> items);
    }

    // google map api layout
    private MapFragment mapFragment;

    // description layout
    private LinearLayout descLayout;
    private LinearLayout descHeaderLayout;
    private ImageView descHeaderIcon;
    private TextView descHeaderText;
    private ListView descList;
    /**
     * Created by the first showItems call and dropped in releaseResources.
     */
    private ItemAdapter<T> adapter;

    // callback
    private MapListener<T> listener;
    /**
     * containsItem, getKey and createMarkerOptions call it directly, so it must be set before any
     * items are added.
     */
    private DataAdapter<T> dataAdapter;

    // attrs
    private int zoomLevel = 16;
    /**
     * When true, onCreate offers the GPS dialog only while the MAP_MODE_ALERT_OPEN preference is
     * still true (its default), then stores false.
     */
    private boolean showGpsAlert = true;

    private boolean checkPlayServicesOnStart = true;
    /**
     * Fraction of the screen height given to the description panel; the default 0.3 on a
     * 1920-pixel-tall display gives a 576-pixel panel.
     */
    private float descHeightRatio = 0.3f;
    /**
     * Both animators are built together on the first showDescription and reused afterwards;
     * hideDescription does nothing until then.
     */
    private AnimatorSet slideUpAnimator = null;
    private AnimatorSet slideDownAnimator = null;

    /**
     * Remembers the marker already placed for each position key, so refreshMarkers adds a marker
     * once per key and only updates it afterwards.
     */
    private HashMap<String, Marker> markerMap = new HashMap<String, Marker>(); // K - lat+lon , V - Marker
    /**
     * Each list keeps insertion order and holds no two items with the same non-null item key; its
     * first entry gives the marker's position and texts.
     */
    private HashMap<String, ArrayList<T>> itemsByKey = new HashMap<String, ArrayList<T>>(); // K - lat+lon, V - items

    /**
     * Set when clearMarkers runs before the map is ready. onMapReady then clears the map's own
     * markers once it exists; the items were already dropped by clearMarkers.
     */
    private boolean clearPending = false;
    /**
     * Set by a marker tap so the one camera change that tap causes neither hides the panel nor
     * reaches the listener; that next change resets it.
     */
    private boolean ignoreCameraMove = false;
    /**
     * Null until onMapReady and set back to null in onCreateView and releaseResources, so code
     * that touches the map tests it first.
     */
    private GoogleMap googleMap = null; // note: after onActivityCreated

    /**
     * Whether the camera still has to be moved to its first position.
     */
    private boolean initialCameraPending = true;
    /**
     * Cleared by moveToLocation so a location fix arriving after an explicit move does not pull
     * the camera away.
     */
    private boolean followLocation = true;

    /**
     * Mutated by updateCameraInfo and returned both to the listener and from getCameraInfo.
     */
    private final CameraInfo cameraInfo = new CameraInfo();

    /**
     * Must be called before onStart; releaseResources sets the listener back to null when the
     * fragment is destroyed.
     */
    public void setListener2(MapListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Must be called before onStart, which otherwise throws IllegalStateException.
     */
    public void setDataAdapter2(DataAdapter<T> dataAdapter) {
        this.dataAdapter = dataAdapter;
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        ErrorLogger.logInfo("E7MapFragment - onInflate called");

        // get extra conf from xml file
        TypedArray typedArray = activity.obtainStyledAttributes(attrs, com.library.res.R.styleable.e7Fragment);

        // Index 1 feeds showGpsAlert, 0 checkPlayServicesOnStart and 2 descHeightRatio; an
        // attribute missing from the XML keeps the field's current value.
        showGpsAlert = typedArray.getBoolean(1, showGpsAlert);
        checkPlayServicesOnStart = typedArray.getBoolean(0, checkPlayServicesOnStart);
        descHeightRatio = typedArray.getFloat(2, descHeightRatio);

        // The TypedArray goes back to its pool and must not be read after this.
        typedArray.recycle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ErrorLogger.logInfo("E7MapFragment - onCreate()");

        // onInflate runs before onCreate, so a value set in the layout XML is already in place
        // here.
        if (showGpsAlert) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            if (preferences.getBoolean("MAP_MODE_ALERT_OPEN", true)) {
                showGpsAlert();
                // Stored even when showGpsAlert returned early because GPS was on, so the dialog
                // is offered on the first creation only.
                preferences.edit().putBoolean("MAP_MODE_ALERT_OPEN", false).apply();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createThemedInflater(getActivity(), getPageTheme()).inflate(R.layout.map_fragment, container, false);
        setRootView(view);

        ErrorLogger.logInfo("E7MapFragment - onCreateView()");

        // Cleared so map-dependent methods wait for the next onMapReady after the view is rebuilt.
        googleMap = null;

        // init description layout
        descLayout = (LinearLayout) findView(R.id.llDesc);
        descHeaderLayout = (LinearLayout) findView(R.id.llDescHeader);
        descHeaderIcon = (ImageView) findView(R.id.ivDescHeader);
        descHeaderText = (TextView) findView(R.id.tvDescHeader);
        descList = (ListView) findView(R.id.lvDesc);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) descLayout.getLayoutParams();
        // The ratio is applied to the full display height, not to the parent's height.
        params.height = (int) (getResources().getDisplayMetrics().heightPixels * descHeightRatio);
        descLayout.setLayoutParams(params);

        // INVISIBLE rather than GONE keeps the panel laid out, so showDescription can read its
        // bottom and y to build the slide animation.
        descLayout.setVisibility(View.INVISIBLE);
        // Tapping the panel header collapses the panel.
        descHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDescription();
            }
        });
        descList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A missing listener is recorded and the tap is dropped instead of throwing.
                if (listener == null) {
                    ErrorLogger.logAndRecordMessage("onItemClick, mListener = null");
                    return;
                }
                // The cast is unchecked; it relies on the list adapter holding the T items given
                // to showItems.
                listener.onItemSelected((T) parent.getItemAtPosition(position));
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // #1, reuse the map fragment if it still exists
        mapFragment = (MapFragment) getActivity().getFragmentManager().findFragmentByTag("GoogleMapFragment");
        if (mapFragment == null) {
            ErrorLogger.logInfo("onActivityCreated() - new a MapFragment");
            mapFragment = MapFragment.newInstance();
        } else {
            ErrorLogger.logInfo("E7MapFragment onActivityCreated() - MapFragment still exist in getFragmentManager()");
        }

        // #2, replace mapFragment
        ErrorLogger.logInfo("E7MapFragment onActivityCreated(), replace fragment");
        // The same tag is used so the lookup above finds this map next time; getMapAsync hands the
        // map to onMapReady once it is ready.
        getActivity().getFragmentManager().beginTransaction().replace(R.id.fragmentMap, mapFragment, "GoogleMapFragment").commit();
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        ErrorLogger.logInfo("E7MapFragment - onStart()");

        // Both collaborators may be set at any time up to this point; missing either one stops the
        // fragment with an exception.
        if (listener == null) {
            throw new IllegalStateException("you should call setListener() before onStart()");
        }

        if (dataAdapter == null) {
            throw new IllegalStateException("you should call setDataAdapter() before onStart()");
        }

        if (checkPlayServicesOnStart) {
            isPlayServicesAvailable();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ErrorLogger.logInfo("E7MapFragment - onDestroy()");

        // After this the listener, adapter, map and both item collections are gone, and itemsByKey
        // and markerMap are null.
        releaseResources();

        try {
            if (mapFragment != null) {
                ErrorLogger.logInfo("E7MapFragment - in onDestroy(), remove map fragment");
                // A finishing activity takes its fragments with it, so the explicit removal
                // transaction is committed only for a live activity.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().getFragmentManager().beginTransaction().remove(mapFragment).commit();
                }
                mapFragment = null;
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Only coarse location permission is checked.
     */
    private boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Does nothing before onMapReady, with a null context, or without coarse permission;
     * onMapReady calls it once the map exists.
     */
    public void enableMyLocation(Context context) {
        if ((googleMap != null) && (context != null)) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.a(true);
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // A map delivered after the fragment was detached is ignored and googleMap stays null.
        if (getActivity() == null) {
            ErrorLogger.logAndRecordMessage("onMapReady, but getActivity()=null");
            return;
        }

        googleMap = map;

        // 1.Fly to active location if need.
        double lat = getArguments().getDouble("lat", 0);
        double lon = getArguments().getDouble("lon", 0);

        // First match wins: valid lat and lon arguments, then a live fix when permission and GPS
        // are both present, then the last known location. Absent arguments read as 0 and go
        // through isValidLocation like any other value.
        if (LocationUtility.isValidLocation(lat, lon)) {
            LatLng latLng = new LatLng(lat, lon);
            googleMap.a(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
            initialCameraPending = false;
        } else if (hasLocationPermission(getActivity()) && LocationUtility.isGpsEnabled(getActivity())) {
            // The request is made on the application instance, so its callback can still arrive
            // after this fragment is gone.
            LocationUtility.requestLocation(FlyApp.getInstance(), LocationUtility.LocationPolicy.Immediate, new LocationUtility.LocationCallback() {
                @Override
                public void onLocationResult(Location location) {
                    AnalyticsTracker.trackLocation(location);

                    // googleMap is null once the fragment is destroyed or its view recreated.
                    if (followLocation && (googleMap != null)) {
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        googleMap.a(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
                        initialCameraPending = false;
                    }
                }
            });
            // With pendingItem dropped, refreshMarkers does not centre on a buffered item and the
            // location fix is left to place the camera.
            pendingItem = null;
        } else {
            Location lastKnownLocation = LocationUtility.getLastKnownLocation(getActivity());
            LatLng latLng = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
            googleMap.a(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
            // Kept true because this position is only provisional: addMarkers or refreshMarkers
            // may still replace it with the first item's position.
            initialCameraPending = true;
        }

        enableMyLocation(getActivity());
        map.a(new MapLocationSource(getActivity()));

        // 2.Set listener
        googleMap.a(new GoogleMap.c_2() {
            @Override
            public void a(Marker marker) {
                // itemsByKey is null after releaseResources, so events that arrive late stop here.
                if (itemsByKey == null) {
                    return;
                }

                // getMarkerKey rebuilds the key from the marker's position, so it must format
                // coordinates exactly as getKey does or this lookup misses.
                ArrayList<T> markerItems = itemsByKey.get(getMarkerKey(marker));
                if (markerItems == null) {
                    return;
                }

                if (listener == null) {
                    showItems(markerItems);
                    // An empty header hides the header text, and true shows the header icon.
                    showDescription("", true);
                } else {
                    listener.onClusterSelected(markerItems);
                }
            }
        });

        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                // ignore camera move event when user click marker on map
                if (ignoreCameraMove) {
                    ignoreCameraMove = false;
                    return;
                }

                // Any camera change not caused by a marker tap collapses the panel before the
                // listener hears of the new region.
                hideDescription();

                if (listener != null) {
                    // The listener receives the shared CameraInfo refreshed with the new centre
                    // and visible bounds.
                    listener.onCameraChanged(updateCameraInfo(position, googleMap.getProjection().getVisibleRegion()));
                }
            }
        });

        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                // Offers the GPS settings dialog when GPS is off; returning false lets the map
                // still run its default handling of the button.
                showGpsAlert();
                return false;
            }
        });

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                hideDescription();

                // Returning false below keeps the map's default marker handling, which moves the
                // camera; this flag swallows that one move.
                ignoreCameraMove = true;

                return false;
            }
        });

        // Handled before refreshMarkers so that items added after an early clearMarkers are drawn
        // after this step.
        if (clearPending) {
            googleMap.b();
            clearPending = false;
        }

        // Draws items added before the map was ready and applies any buffered pendingItem camera
        // move.
        refreshMarkers();
    }

    /**
     * The list adapter is made on first use, and the data adapter is reassigned on every call so
     * rows use the current one. descList must exist, so onCreateView must already have run.
     */
    public void showItems(List<T> data) {
        if (adapter == null) {
            adapter = new ItemAdapter<T>(getActivity());
            descList.setAdapter(adapter);
        }

        adapter.setItems(data);
        adapter.setDataAdapter(dataAdapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Header text and icon are updated even when the panel is already open; only the slide-up is
     * skipped then.
     */
    public void showDescription(String header, boolean isNearest) {

        // header
        if (StringUtils.isNullOrEmpty(header)) {
            descHeaderText.setVisibility(View.GONE);
        } else {
            descHeaderText.setVisibility(View.VISIBLE);
            descHeaderText.setText(header);
        }

        // header icon
        if (isNearest) {
            descHeaderIcon.setVisibility(View.VISIBLE);
        } else {
            descHeaderIcon.setVisibility(View.GONE);
        }

        // expand
        if (descLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        descLayout.setVisibility(View.VISIBLE);

        if (slideUpAnimator == null) {
            // The panel slides from its bottom edge up to its laid-out y, with the cast dropping
            // any fraction. Example: resting at y 1344 with height 576, its bottom is 1920, so it
            // animates from 1920 up to 1344.
            float down = descLayout.getBottom();
            float up = (int) descLayout.getY();

            slideUpAnimator = new AnimatorSet();
            slideUpAnimator.play(ObjectAnimator.ofFloat(descLayout, "y", new float[]{down, up}));
            slideUpAnimator.setDuration(500);
            slideUpAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            slideUpAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    descLayout.animate().setListener(null);
                }
            });

            slideDownAnimator = new AnimatorSet();
            // Given a single value, the animator starts from the view's current y, so slide-down
            // begins wherever the panel is.
            slideDownAnimator.play(ObjectAnimator.ofFloat(descLayout, "y", new float[]{down}));
            slideDownAnimator.setDuration(500);
            slideDownAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            slideDownAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only when the slide-down ends does the panel become INVISIBLE, which lets
                    // the next showDescription run its slide-up again.
                    descLayout.setVisibility(View.INVISIBLE);
                    descLayout.animate().setListener(null);
                }
            });
        }

        // A slide-up already in progress is not restarted.
        if (!slideUpAnimator.isRunning()) {
            slideUpAnimator.start();
        }
    }

    public void hideDescription() {
        // Nothing happens before onCreateView or while the panel is invisible.
        if ((descLayout != null) && (descLayout.getVisibility() == View.VISIBLE)) {
            if (slideDownAnimator != null && !slideDownAnimator.isRunning()) {
                slideDownAnimator.start();
            }
        }
    }

    /**
     * New items are merged into the groups already stored, never replacing them, and then every
     * group is drawn; an empty list only redraws.
     */
    public synchronized void addMarkers(List<T> dataList) {
        // 1. show first result when initially come.
        if (initialCameraPending && (dataList.size() > 0)) {
            if (googleMap != null) {

                // not controlled by explicit user action and not controlled by current location
                double lat = getArguments().getDouble("lat", 0);
                double lon = getArguments().getDouble("lon", 0);
                // The first item sets the camera only when neither a valid argument location nor a
                // live fix (permission plus GPS) applies, the same cases in which onMapReady fell
                // back to the last known location.
                if (!LocationUtility.isValidLocation(lat, lon) && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || !LocationUtility.isGpsEnabled(getActivity()))) {
                    MarkerOptions markerOptions = createMarkerOptions(dataList.get(0));
                    if (markerOptions != null) {
                        googleMap.a(CameraUpdateFactory.newLatLngZoom(markerOptions.getPosition(), zoomLevel));
                        initialCameraPending = false;
                    }
                }
            } else {
                // Without a map the first item is buffered for refreshMarkers; a later call made
                // before the map is ready overwrites it.
                pendingItem = dataList.get(0);
            }
        }

        // 2. sort item on each marker
        for (T data : dataList) {

            // Latitude and longitude are joined with no separator: 25.04 and 121.5 give the key
            // 25.04121.5.
            String key = getKey(data);
            ArrayList<T> items = itemsByKey.get(key);
            if (items == null) {
                items = new ArrayList<T>();
                itemsByKey.put(key, items);
            }

            // Duplicates are judged by dataAdapter.getItemKey; an item whose key is null is never
            // treated as a duplicate and is always added.
            if (!containsItem(items, data)) {
                items.add(data);
            }
        }

        // 3.Render All Markers in Google Api
        refreshMarkers();
    }

    /**
     * Ignored before the map is ready or for an invalid position; otherwise it ends the
     * initial-camera phase and stops later location fixes from moving the camera.
     */
    public synchronized void moveToLocation(double lat, double lon) {
        if (googleMap != null) {
            if (LocationUtility.isValidLocation(lat, lon)) {
                LatLng latLng = new LatLng(lat, lon);
                googleMap.a(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
                initialCameraPending = false;
                followLocation = false;
            }
        }
    }

    /**
     * The collections are cleared at once. Without a map, the pending flag is set, and the map
     * itself is cleared later in onMapReady, so items added in between are kept.
     */
    public synchronized void clearMarkers() {
        clearPending = true;
        itemsByKey.clear();
        markerMap.clear();
        if (googleMap != null) {
            googleMap.b();
            clearPending = false;
        }
    }

    /**
     * Returns null before the map is ready or without a camera position; otherwise the shared
     * CameraInfo refreshed from the current camera.
     */
    public CameraInfo getCameraInfo() {
        if (googleMap == null) {
            return null;
        }

        CameraPosition cameraPosition = googleMap.getCameraPosition();
        if (cameraPosition == null) {
            return null;
        } else {
            return updateCameraInfo(cameraPosition, googleMap.getProjection().getVisibleRegion());
        }
    }

    /**
     * Called from onDestroy; the two collections are emptied before being set to null.
     */
    private void releaseResources() {
        adapter = null;
        listener = null;

        if (googleMap != null) {
            googleMap.b();
            googleMap = null;
        }

        if (markerMap != null) {
            markerMap.clear();
            markerMap = null;
        }

        if (itemsByKey != null) {
            itemsByKey.clear();
            itemsByKey = null;
        }
    }

    /**
     * Only ConnectionResult.SUCCESS counts as available; every other status returns false.
     */
    private boolean isPlayServicesAvailable() {
        int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

        return isAvailable == ConnectionResult.SUCCESS;
    }

    /**
     * Nothing is shown when isUnavailable() is true or GPS is already on; the first button opens
     * the system location settings, and each step is wrapped so a failure is logged.
     */
    private void showGpsAlert() {
        try {
            if (isUnavailable()) {
                return;
            }

            if (LocationUtility.isGpsEnabled(getActivity())) {
                return;
            }

            new com.cysario.fly.oldprojectcode.AlertDialogBuilder(getActivity())
                    .setTitle(getString(R.string.map_mode_gps_alert_title))
                    .setMessage(getString(R.string.map_mode_gps_alert_message))
                    .setButtons(getString(R.string.map_mode_gps_alert_go_setting),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Checked again in each button handler because the
                                        // fragment may have been detached while the dialog was
                                        // open.
                                        if (isUnavailable()) {
                                            return;
                                        }

                                        dialog.dismiss();
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        ErrorLogger.logException(e);
                                    }
                                }
                            }, getString(R.string.button_custom_dialog_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        if (isUnavailable()) {
                                            return;
                                        }

                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        ErrorLogger.logException(e);
                                    }
                                }
                            }
                    ).show();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * The centre comes from the camera target; west and south come from the bounds' southwest
     * corner, north and east from its northeast corner.
     */
    private CameraInfo updateCameraInfo(CameraPosition cameraPosition, VisibleRegion visibleRegion) {
        cameraInfo.longitude = cameraPosition.target.longitude;
        cameraInfo.latitude = cameraPosition.target.latitude;
        cameraInfo.westLongitude = visibleRegion.latLngBounds.southwest.longitude;
        cameraInfo.northLatitude = visibleRegion.latLngBounds.northeast.latitude;
        cameraInfo.eastLongitude = visibleRegion.latLngBounds.northeast.longitude;
        cameraInfo.southLatitude = visibleRegion.latLngBounds.southwest.latitude;

        return cameraInfo;
    }

    /**
     * Linear scan over one group, calling getItemKey twice per element, so its cost grows with the
     * group's size.
     */
    private boolean containsItem(ArrayList<T> items, T data) {
        for (T item : items) {
            String itemKey = dataAdapter.getItemKey(item);
            String dataKey = dataAdapter.getItemKey(data);
            if ((itemKey != null) && (dataKey != null) && itemKey.equals(dataKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds any missing markers, then on every call passes each marker a title and a JSON string
     * built from the first item stored under its key.
     */
    private synchronized void refreshMarkers() {
        if (googleMap == null) {
            return;
        }

        // A buffered first item moves the camera only when no valid argument location exists; in
        // both cases the initial-camera phase ends here.
        if (initialCameraPending && (pendingItem != null)) {

            double lat = getArguments().getDouble("lat", 0);
            double lon = getArguments().getDouble("lon", 0);

            if (!LocationUtility.isValidLocation(lat, lon)) {
                MarkerOptions markerOptions = createMarkerOptions(pendingItem);
                if (markerOptions != null) {
                    googleMap.a(CameraUpdateFactory.newLatLngZoom(markerOptions.getPosition(), zoomLevel));
                } else {
                    pendingItem = null;
                }
            } else {
                pendingItem = null;
            }
            initialCameraPending = false;

        }

        for (Map.Entry<String, ArrayList<T>> entry : itemsByKey.entrySet()) {
            try {
                // 1.Create options in new marker.
                String key = entry.getKey();
                ArrayList<T> value = entry.getValue();

                if ((value == null) || value.size() == 0) {
                    return;
                }

                // The first item in the group stands for the whole marker: its position places the
                // marker and its texts fill it.
                T data = value.get(0);
                Marker marker = markerMap.get(key);

                if (marker == null) {
                    MarkerOptions markerOptions = createMarkerOptions(data);
                    if (markerOptions != null) {
                        marker = googleMap.addMarker(markerOptions);
                        // Only markers the map actually returned are remembered, so a failed add
                        // is tried again on the next refresh.
                        if (marker != null) {
                            markerMap.put(key, marker);
                        }
                    }
                }

                // 2.Set information for marker.
                if (marker != null) {
                    marker.a(dataAdapter.getTitle(data));

                    // The keys t, d1, d2 and AvailableService hold the first item's texts, and
                    // isMore holds dataAdapter.hasMore for the whole group.
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("t", dataAdapter.getTitle(data));
                    jsonObject.addProperty("d1", dataAdapter.getDesc1(data));
                    jsonObject.addProperty("d2", dataAdapter.getDesc2(data));
                    jsonObject.addProperty("AvailableService", dataAdapter.getAvailableService(data));
                    jsonObject.addProperty("isMore", dataAdapter.hasMore(value));
                    marker.b(jsonObject.toString());
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Returns null after logging for a null item or invalid coordinates; each of its three callers
     * checks for null before using the result.
     */
    private MarkerOptions createMarkerOptions(T data) {
        if (data == null) {
            ErrorLogger.logException(new NullPointerException("data=null."));
            return null;
        }

        double lat = dataAdapter.getLatitude(data);
        double lon = dataAdapter.getLongitude(data);
        if (!LocationUtility.isValidLocation(lat, lon)) {
            ErrorLogger.logException(new IllegalArgumentException("lat=[" + lat + "] lng=[" + lon + "] not valid."));
            return null;
        }

        return new MarkerOptions().position(new LatLng(lat, lon)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin));
    }

    private String getKey(T data) {
        return "" + dataAdapter.getLatitude(data) + dataAdapter.getLongitude(data);
    }

    private String getMarkerKey(Marker marker) {
        return "" + marker.getPosition().latitude + marker.getPosition().longitude;
    }
}
