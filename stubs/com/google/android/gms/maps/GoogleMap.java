package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps (play-services-maps, which hands a map only through Google Play services): the map's bookkeeping without drawing. The camera (target and zoom) moves as asked and
 * then tells the camera listener; the visible region is the Web-Mercator box that the view's size
 * covers around the target at that zoom (256 dp of world per tile at zoom 0); markers are kept
 * until clear(). The host hands in taps with {@link #click} and {@link #clickInfoWindow}; the rest
 * keeps what it is given.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public final void moveCamera(CameraUpdate update) {
        final CameraPosition moved = new CameraPosition(update.target, Float.isNaN(update.zoom) ? camera.zoom : update.zoom);
        camera = moved;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(moved);
                }
            }
        });
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final Projection getProjection() {
        float density = view.getResources().getDisplayMetrics().density;
        double world = 256 * Math.pow(2, camera.zoom);
        double halfWidth = view.getWidth() / density / world * 180;
        double halfHeight = view.getHeight() / density / world / 2;
        double y = 0.5 - Math.log(Math.tan(Math.PI / 4 + Math.toRadians(camera.target.latitude) / 2)) / (2 * Math.PI);
        LatLng southwest = new LatLng(latitudeAt(y + halfHeight), camera.target.longitude - halfWidth);
        LatLng northeast = new LatLng(latitudeAt(y - halfHeight), camera.target.longitude + halfWidth);
        return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
    }

    /** The latitude at a Web-Mercator y (0 at the top edge of the world, 1 at the bottom). */
    private static double latitudeAt(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public final void clear() {
        markers.clear();
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setMapType(int type) {
        mapType = type;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public final void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    /** For the host: the markers the map holds, in the order they were added. */
    public final List<Marker> markers() {
        return markers;
    }

    /**
     * For the host: a tap on a marker. Unless the marker-click listener takes it, the map does as
     * a map does: the camera centres on the marker and its info window opens.
     */
    public final void click(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            moveCamera(new CameraUpdate(marker.getPosition(), Float.NaN));
            marker.showInfoWindow();
        }
    }

    /** For the host: a tap on a marker's info window. */
    public final void clickInfoWindow(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
