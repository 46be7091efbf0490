/*
 * Hosts a Google map in a separate MapFragment and shows caller-supplied items as markers, one
 * marker per distinct position string. addItems groups items into itemsByKey by that string.
 * updateMarkers then turns each group into a marker whose JSON snippet MapInfoWindowAdapter reads;
 * markers maps the same string to its Marker. The map arrives asynchronously in onMapReady, so
 * clearPending, pendingItem and initialCameraPending defer clears, the first camera move and
 * marker creation until then. Tapping an info window either hands the group to the ItemListener or
 * fills the sliding description panel. setDataAdapter2 and setItemListener must be called before
 * onStart, which throws otherwise.
 */
package com.cysario.fly.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.provider.Settings;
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

import androidx.preference.PreferenceManager;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LocationUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Shows items on a Google map, grouped by position, with a sliding description panel.
 *
 * @param <T> item type
 */
public class ProductMapFragment<T> extends BaseFragment implements OnMapReadyCallback {
	/**
	 * Zoom used for both initial camera moves, whether from the lat/lon arguments or from the
	 * first item.
	 */
	private int zoomLevel = 16;
	/**
	 * Set from XML in onInflate. When true, onCreate may show the location-settings dialog,
	 * guarded by a preference flag.
	 */
	private boolean showGpsAlert = true;
	private boolean checkPlayServices = true;

	private LinearLayout descriptionContainer;
	private LinearLayout descriptionHeader;
	private ImageView descriptionHeaderIcon;
	private TextView descriptionHeaderText;
	private ListView descriptionList;
	// for description list
	private ProductMapAdapter itemAdapter;

	/**
	 * Fraction of the screen height given to the description panel.
	 */
	private float heightRatio = 0.3f;
	private MapItemSource<T> itemSource;
	private ItemListener itemListener;

	// for animation
	private AnimatorSet showAnimator = null;
	private AnimatorSet hideAnimator = null;

	private MapFragment mapFragment;
	/**
	 * Keyed by the position string from keyOfItem or keyOfMarker, with one entry per marker added
	 * to the map.
	 */
	private HashMap<String, Marker> markers = new HashMap<String, Marker>();
	/**
	 * Items sharing a position, in insertion order. The first item supplies the marker's title and
	 * snippet.
	 */
	private HashMap<String, ArrayList<T>> itemsByKey = new HashMap<String, ArrayList<T>>();
	/**
	 * Set when clearMarkers runs before the map exists, so that onMapReady clears the map once it
	 * arrives.
	 */
	private boolean clearPending = false;
	/**
	 * Set by a marker tap and consumed by the next camera change. The map's own recentring on the
	 * tapped marker therefore neither hides the panel nor reports onMapMoved.
	 */
	private boolean ignoreCameraMove = false;
	private GoogleMap googleMap = null;
	/**
	 * First item of an addItems call made before the map existed. updateMarkers centres the camera
	 * on it once, if no valid lat/lon argument was given.
	 */
	private T pendingItem = null;
	/**
	 * True until a camera position has been applied, either from the lat/lon arguments or from
	 * pendingItem.
	 */
	private boolean initialCameraPending = true;
	/**
	 * Reused by toMapBounds, so every MapBounds it returns is this same object and is overwritten
	 * by the next call.
	 */
	private final MapBounds mapBounds = new MapBounds();
	
	// releases the map, markers and items; called from onDestroy()
	private void clearState() {
		itemAdapter = null;
		itemListener = null;
		
		if(googleMap != null) {
			googleMap.clear();
			googleMap = null;
		}
		
		if(markers!=null) {
			markers.clear();
			markers = null;
		}
		
		if(itemsByKey!=null) {
			itemsByKey.clear();
			itemsByKey = null;
		}
	}
	
	/**
	 * Linear scan comparing keys from the item source. An item with a null key never matches, so
	 * it is always appended. Example: in a group holding key "A", another "A" is skipped and "B"
	 * is appended.
	 */
	private boolean containsSameItem(ArrayList<T> items, T data) {
		boolean result = false;		
		for(T item : items) {
			String id = itemSource.getKey(item);
			String idNew = itemSource.getKey(data);
						
			if(id!=null && idNew!=null && id.equals(idNew)) {
				result = true;
				break;
			}
		}		
		return result;		
	}
	
	/**
	 * Same format as keyOfItem but built from the marker's LatLng. The doubles must match the
	 * item's exactly for onInfoWindowClick to find the group.
	 */
	private String keyOfMarker(Marker marker) {
		return marker.getPosition().latitude+""+marker.getPosition().longitude;		
	}
	
	/**
	 * Concatenates the two doubles with no separator. Example: latitude 25.03 and longitude 121.56
	 * give the key "25.03121.56".
	 */
	private String keyOfItem(T item) {
		return itemSource.getLatitude(item)+""+itemSource.getLongitude(item);
	}

	/**
	 * Logs and returns null for a null item or for coordinates LocationUtils rejects. Callers
	 * treat null as "no marker" and carry on.
	 */
	private MarkerOptions createMarkerOptions(T data) {
		RuntimeException ex = null;
		
		if(data==null) {
			ex = new NullPointerException("data=null.");
		}
		else {
			double lat = itemSource.getLatitude(data);
			double lng = itemSource.getLongitude(data);
			
			if(LocationUtils.isValidCoordinate(lat, lng)) {
				MarkerOptions mark = new MarkerOptions();
				mark.position(new LatLng(lat, lng));
				BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_location_nomal);
				mark.icon(icon);
				return mark;
			}
			else {
				ex = new IllegalArgumentException("lat=["+lat+"] lng=["+lng+"] not valid.");
			}
		}
		
		if(ex!=null) {
			LogUtils.logException(ex);
		}
		
		return null;
	}
	
	/**
	 * Fills the shared mapBounds in place from the camera target and the visible region's corners.
	 */
	private MapBounds toMapBounds(CameraPosition position, VisibleRegion region) {
		mapBounds.centerLongitude = position.target.longitude;
		mapBounds.centerLatitude = position.target.latitude;
		mapBounds.southWestLongitude = region.latLngBounds.southwest.longitude;
		mapBounds.northEastLatitude = region.latLngBounds.northeast.latitude;
		mapBounds.northEastLongitude = region.latLngBounds.northeast.longitude;
		mapBounds.southWestLatitude = region.latLngBounds.southwest.latitude;
		return mapBounds;
	}
	
	/**
	 * Synchronized like addItems and clearMarkers, since all three read or change itemsByKey and
	 * markers.
	 */
	private synchronized void updateMarkers() {		
		// validate map instance
		if (googleMap == null) {
			return;
		}
		
		// center location
		if(initialCameraPending && pendingItem!=null) {
			// 判斷有無從外部指定 lat, lon
			boolean ignorePending = false;
			// The lat/lon arguments default to 0 when absent. The camera goes to the pending item
			// only when the arguments are not a valid coordinate.
			double posLat = getArguments().getDouble("lat", 0);
			double posLon = getArguments().getDouble("lon", 0);
			if(LocationUtils.isValidCoordinate(posLat, posLon)==false) {
				MarkerOptions mark = createMarkerOptions(pendingItem);
				if(mark!=null) {
					CameraUpdate location = CameraUpdateFactory.newLatLngZoom(mark.getPosition(), zoomLevel);
					googleMap.moveCamera(location);
				}
				else {
					ignorePending = true;
				}
			}
			else {
				ignorePending = true;
			}
			
			// After a successful move pendingItem stays set. Only clearing initialCameraPending
			// keeps this block from running again.
			if(ignorePending) {
				pendingItem = null;
			}
			
			initialCameraPending = false;
		}
		
		// add or update markers
		Iterator<Map.Entry<String, ArrayList<T>>> iterator = itemsByKey.entrySet().iterator();

		while(iterator.hasNext()) {
			try {
				Map.Entry<String, ArrayList<T>> pair = iterator.next();
				final String markerKey = pair.getKey();
				
				ArrayList<T> items = pair.getValue();
				if(items==null || items.size()==0) {
					return;
				}
				
				Marker marker = markers.get(markerKey);
				// The group's first item represents the whole group on the marker.
				T item = items.get(0);
				
				if(marker==null) { // no entry, add
					MarkerOptions mark = createMarkerOptions(item);
					if(mark!=null) {
						marker = googleMap.addMarker(mark);				
						if (marker != null) {
							// Marker Position was the key!
							markers.put(markerKey,marker);				
						}
					}				
				}
				
				// update marker info
				if(marker!=null) {
					marker.setTitle(itemSource.getName(item));

					JsonObject target = new JsonObject();
					target.addProperty("t", itemSource.getName(item));
					target.addProperty("d1", itemSource.getDescription(item));
					target.addProperty("d2", itemSource.getPrice(item));
					target.addProperty("AvailableService",itemSource.getAvailableService(item));
					// hasMore receives the whole group, so the item source decides whether the
					// "more" row appears.
					target.addProperty("isMore", itemSource.hasMore(items));

					// json string 
					String text = target.toString();
					// The snippet carries the JSON to MapInfoWindowAdapter, which parses these
					// same five keys.
					marker.setSnippet(text);
				}
				
			} catch (Exception e) {
				// A failure for one group is logged, and the loop moves on to the next group.
				LogUtils.logException(e);
			}
		}
	}

	/**
	 * Shows a dialog only when location services are off. The positive button opens the system
	 * location settings and cancel just dismisses. Both handlers recheck isPageUnavailable because
	 * they run after the user acts.
	 */
	private void showLocationDialog() {
		try {
			if (isPageUnavailable()) {
				return;
			}
			
			if(LocationUtils.isLocationEnabled(getActivity())==false) {
				AlertDialogHelper helper = new AlertDialogHelper(getActivity());
				helper.setTitle2(getString(R.string.map_mode_gps_alert_title));
				helper.setMessage(getString(R.string.map_mode_gps_alert_message));
				helper.setPositiveAndNegativeButtons(getString(R.string.map_mode_gps_alert_go_setting), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (isPageUnavailable()) {
								return;
							}
							
							dialog.dismiss();

							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);
						} catch (Exception e) {
							LogUtils.logException(e);
						}
					}
				}, getString(R.string.button_custom_dialog_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (isPageUnavailable()) {
								return;
							}
							
							dialog.dismiss();
						} catch (Exception e) {
							LogUtils.logException(e);
						}
					}
				});
				helper.show();
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	private boolean isPlayServicesAvailable() {
		// 0 means Google Play services are available
		return com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == 0;
	}
		
	
	/*
	 * LIFECYCLE CALLBACKS
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the layout with the page theme, caches the panel views and sizes the panel, all
		// before the map exists. googleMap is reset here because it is only set later, in
		// onMapReady.
		LayoutInflater fragmentInflater = createThemedInflater(getActivity(), getPageTheme());
		View result = fragmentInflater.inflate(R.layout.map_fragment, container, false);
		setRootView(result);
		LogUtils.logObject("E7MapFragment - onCreateView()");		

		googleMap = null;
		descriptionContainer = (LinearLayout) findCachedView(R.id.llDesc);
		descriptionHeader = (LinearLayout) findCachedView(R.id.llDescHeader);
		descriptionHeaderIcon = (ImageView) findCachedView(R.id.ivDescHeader);
		descriptionHeaderText = (TextView) findCachedView(R.id.tvDescHeader);
		descriptionList = (ListView) findCachedView(R.id.lvDesc);

		// Setting desc height
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) descriptionContainer.getLayoutParams();
		// Example: a ratio of 0.3 on a 1920-pixel-tall screen gives a 576-pixel panel.
		final int heightOfDescription = (int) (getResources().getDisplayMetrics().heightPixels * heightRatio);
		layoutParam.height = heightOfDescription;
		descriptionContainer.setLayoutParams(layoutParam);
		// INVISIBLE rather than GONE keeps the panel laid out, so showDescription can read its
		// bottom and y for the slide animation.
		descriptionContainer.setVisibility(View.INVISIBLE);
		
		descriptionHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideDescription();
			}
		});

		descriptionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Without a listener, a tap on a panel row is recorded as an error and otherwise
				// ignored.
				if (itemListener == null) {
					LogUtils.logAndRecordError("onItemClick, mListener = null");
					return;
				}

				// List item.
				itemListener.onItemClick(parent.getItemAtPosition(position));
			}
		});
		return result;		
	}

	public synchronized void clearMarkers() {
		// With no map yet, the clear of the map stays pending for onMapReady(); the items go at
		// once, so items added in between are kept.
		clearPending = true;		
		itemsByKey.clear();
		markers.clear();
		
		if(googleMap!=null) {
			googleMap.clear();
			clearPending = false;
		}		
    }

	@Override
	public void onMapReady(GoogleMap nativeMap) {
		
		// The callback can arrive after the fragment has detached. Without an activity, the map is
		// left unused and no markers are drawn.
		if (getActivity() == null) {

			LogUtils.logAndRecordError("onMapReady, but getActivity()=null");
			return;
		}

		googleMap = nativeMap;

		// set initial camera
		{
			boolean locationOk = false;

			final double cameraLat = getArguments().getDouble("lat", 0);
			final double cameraLon = getArguments().getDouble("lon", 0);			
			// A valid lat/lon argument wins over the first item. The camera moves here and
			// initialCameraPending is cleared, so updateMarkers does not recentre.
			locationOk = LocationUtils.isValidCoordinate(cameraLat, cameraLon);

			if (locationOk) {
				final LatLng camera = new LatLng(cameraLat, cameraLon);
				final CameraUpdate update = CameraUpdateFactory.newLatLngZoom(camera, zoomLevel);
				googleMap.moveCamera(update);
				initialCameraPending = false;
			}
		}

		googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(getActivity()));
		googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {

				// itemsByKey is null after clearState, so a click arriving after destruction does
				// nothing.
				if (itemsByKey == null) {
					return;
				}				
				
				// The marker's position string finds its group. items stays null for a marker that
				// was not built from itemsByKey.
				final ArrayList<T> items = itemsByKey.get(keyOfMarker(marker));
				if (items == null) {
					return;
				}
				
				// Without a listener, the fragment falls back to its own panel, with no header
				// text and the header icon shown.
				if(itemListener==null) {
					setDescriptionItems(items);
					showDescription("", true);
				}
				else {
					itemListener.onMarkerItemsClick(items);
				}
			}
		});

		googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				
				// Skips exactly one camera change after a marker tap, then resumes normal
				// handling.
				if(ignoreCameraMove) {
					ignoreCameraMove = false;
					return;
				}
				
				hideDescription();

				// 監聽地圖發生變化
				if (itemListener != null) {
					// The visible region is read at the moment of the change, and the listener
					// gets the shared mapBounds object.
					VisibleRegion region = googleMap.getProjection().getVisibleRegion();
					MapBounds bounds = toMapBounds(position, region);					
					itemListener.onMapMoved(bounds);
				}
			}
		});

		googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
			
			@Override
			public boolean onMyLocationButtonClick() {
				showLocationDialog();
				// Returning false lets the map carry out its default my-location behaviour after
				// the dialog check.
				return false;
			}
		});
		
		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				hideDescription();
				ignoreCameraMove = true;
				// Returning false keeps the default behaviour: the map centres on the marker and
				// opens its info window, which fires the camera change skipped above.
				return false;
			}
		});

		// Clears the map of a clear requested before it existed; the markers added below are
		// the items kept since.
		if(clearPending) {
			googleMap.clear();
			clearPending = false;
		}
		
		// Draws markers for items added before the map was ready and applies any pending
		// first-item camera move.
		updateMarkers();
	}

	

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.logObject("E7MapFragment - onDestroy()");
		
		// Runs before the map fragment is removed; after it, markers and itemsByKey are null.
		clearState();
		
		try {
			if(mapFragment != null) {
				LogUtils.logObject("E7MapFragment - in onDestroy(), remove map fragment");
				
				// The removal is skipped while the activity is finishing.
				if(getActivity() != null && getActivity().isFinishing() == false) {
					getActivity().getFragmentManager().beginTransaction().remove(mapFragment).commit();
				}
				
				mapFragment = null;			
			}			
		}
		catch(Exception ex) {
			LogUtils.logException(ex);
		}		
	}

	/**
	 * Returns null before onMapReady. Otherwise it returns the shared mapBounds instance, so a
	 * caller keeping the values must copy them.
	 */
	public MapBounds getVisibleBounds() {
		MapBounds result = null;
		if(googleMap!=null) {
			CameraPosition position = googleMap.getCameraPosition();
			if(position!=null) {
				VisibleRegion region = googleMap.getProjection().getVisibleRegion();		
				result = toMapBounds(position, region);
			}
		}
		return result;		
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
		LogUtils.logObject("E7MapFragment - onInflate called");

		// Styleable indexes 0, 1 and 2 feed checkPlayServices, showGpsAlert and heightRatio. The
		// current field values serve as defaults.
		TypedArray ta = activity.obtainStyledAttributes(attrs, R.styleable.e7Fragment);
		this.showGpsAlert = ta.getBoolean(1, showGpsAlert);
		this.checkPlayServices = ta.getBoolean(0, checkPlayServices);
		this.heightRatio = ta.getFloat(2, heightRatio);		
		ta.recycle();
	}
	
	/**
	 * Does nothing when the panel is not visible, before showDescription has built hideAnimator,
	 * or while a hide is already running.
	 */
	public void hideDescription() {
		if (descriptionContainer != null) {
			if (descriptionContainer.getVisibility() != View.VISIBLE) {
				return;
			}
			
			if(hideAnimator!=null && hideAnimator.isRunning()==false) {
				hideAnimator.start();
			}	
		}
	}

	/**
	 * 設定 Description 要顯示的資料.
	 * 
	 * @param items
	 */
	public void setDescriptionItems(List<T> items) {

		// The adapter is created on first use and then reused. The data source is reapplied on
		// every call, so it follows setDataAdapter2.
		if (itemAdapter == null) {
			itemAdapter = new ProductMapAdapter<T>(getActivity());
			descriptionList.setAdapter(itemAdapter);
		}

		itemAdapter.setItems(items);
		itemAdapter.setDataSource(itemSource);
		itemAdapter.notifyDataSetChanged();
	}

	public void setDataAdapter2(MapItemSource<T> source) {
		this.itemSource = source;
	}

	public void setItemListener(ItemListener listener) {
	 this.itemListener = listener;
	}

	/**
	 * Adds items, grouped by position, and refreshes the markers.
	 */
	public synchronized void addItems(List<T> items) {
		// remember the first item for the initial camera
		if (initialCameraPending  && items.size()>0) {			
			if (googleMap!=null) {
				double cameraLat = getArguments().getDouble("lat", 0);
				double cameraLon = getArguments().getDouble("lon", 0);
				LocationUtils.isValidCoordinate(cameraLat, cameraLon);
			} else {
				pendingItem = items.get(0);
			}
		}

        for (T item : items) {
			String key = keyOfItem(item);

			ArrayList<T> set = itemsByKey.get(key);
			if(set==null) {
				set = new ArrayList<T>();
				itemsByKey.put(key, set);
			}
			
			if(containsSameItem(set,item)==false) {
				set.add(item);
			}
		}
        
        updateMarkers();
    }

	public interface ItemListener<T> {

		/**
		 * 當使用者點選MapMarker 時的Listener
		 */
		public void onMarkerItemsClick(ArrayList<T> items);

		/**
		 * 當使用者點選Description Panel 內的item
		 * 
		 * @param item
		 */
		public void onItemClick(T item);

		/**
		 * 當使用者移動地圖後的狀況
		 */
		public void onMapMoved(MapBounds bounds);
		
	}

	/**
	 * An empty address hides the header text, and isVisiable toggles the header icon. Both steps
	 * run even when the panel is already showing; only the animation is skipped then.
	 */
	public void showDescription(String itemAddress,boolean isVisiable) {
		if (FlyTextUtils.isNullOrEmpty(itemAddress)) {
			descriptionHeaderText.setVisibility(View.GONE);
		} else {
			descriptionHeaderText.setVisibility(View.VISIBLE);
			descriptionHeaderText.setText(itemAddress);
		}

		if(isVisiable){
			descriptionHeaderIcon.setVisibility(View.VISIBLE);
		}else{
			descriptionHeaderIcon.setVisibility(View.GONE);			
		}


		// Do nothing if Description is Shown.
		if (descriptionContainer.getVisibility() == View.VISIBLE) {
			return;
		}

		descriptionContainer.setVisibility(View.VISIBLE);

		// 建立動畫
		if (showAnimator == null) {
			float startY = descriptionContainer.getBottom();
			float endY = (int) descriptionContainer.getY();

			showAnimator = new AnimatorSet();
			showAnimator.play(ObjectAnimator.ofFloat(descriptionContainer, "y", startY, endY));

			showAnimator.setDuration(500);
			showAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
			showAnimator.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					descriptionContainer.animate().setListener(null);
				}

			});

			hideAnimator = new AnimatorSet();
			hideAnimator.play(ObjectAnimator.ofFloat(descriptionContainer, "y", startY));

			hideAnimator.setDuration(500);
			hideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
			hideAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// Hiding ends in INVISIBLE, which is the state hideDescription and
					// showDescription test.
					descriptionContainer.setVisibility(View.INVISIBLE);
					descriptionContainer.animate().setListener(null);
				}
			});
		}

		if (showAnimator!=null && showAnimator.isRunning() == false) {
			showAnimator.start();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		
		LogUtils.logObject("E7MapFragment - onStart()");
				
		if (itemListener == null) {
			throw new IllegalStateException("you should call setListener() before onStart()");			
		}
		
		if(itemSource==null) {			
			throw new IllegalStateException("you should call setDataAdapter() before onStart()");
		}
		
		if(checkPlayServices) {
			isPlayServicesAvailable();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Reuses a map fragment already held by the activity's fragment manager under this tag,
		// instead of creating a second one.
		mapFragment = (MapFragment) getActivity().getFragmentManager().findFragmentByTag("GoogleMapFragment");
		if (mapFragment == null) {
			LogUtils.logObject("onActivityCreated() - new a MapFragment");
			mapFragment = MapFragment.newInstance();
		} 
		else {
			LogUtils.logObject("E7MapFragment onActivityCreated() - MapFragment still exist in getFragmentManager()");
		}
		
		LogUtils.logObject("E7MapFragment onActivityCreated(), replace fragment");
        // The map fragment lives in the activity's manager, not a child manager, which is why
        // onDestroy removes it explicitly.
        getActivity().getFragmentManager().beginTransaction().replace(R.id.fragmentMap, mapFragment, "GoogleMapFragment").commit();
        
        // onMapReady runs later on the main thread. Until then, addItems and clearMarkers only
        // change the stored state.
        mapFragment.getMapAsync(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.logObject("E7MapFragment - onCreate()");
			
		// The preference is written false right after the first check, even if location was on and
		// no dialog appeared. From then on the dialog is never shown from here.
		if(showGpsAlert) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			boolean alert = prefs.getBoolean("MAP_MODE_ALERT_OPEN" , true);
			if(alert) {				
				showLocationDialog();
				final SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("MAP_MODE_ALERT_OPEN", false);	
				edit.apply();
			}
		}
	}
}
