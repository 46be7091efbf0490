/*
 * Finds the device's position for callers through a LocationCallback, preferring fused updates
 * from Google Play services, then the platform's last known passive fix, then a copy of
 * DEFAULT_LOCATION. requestLocation starts a LocationRequester, which connects a GoogleApiClient
 * and either answers at once or subscribes with the chosen LocationPolicy's request. It also posts
 * a DelayedLocationTask on the main looper that ends the attempt after the policy's response time.
 * The requester's finished flag is shared by both, so whichever ends first decides the result. The
 * remaining helpers measure distances and check coordinates.
 */
package com.cysario.fly.app.utility;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.app.ActivityCompat;

import com.cysario.fly.app.FlyApp;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("MissingPermission")
public class LocationUtility {

    /**
     * The fallback fix; its coordinates are filled in by the static block at the end of the class,
     * which runs when the class initializes.
     */
    public static final Location DEFAULT_LOCATION = new Location(LocationManager.PASSIVE_PROVIDER);

    /**
     * Starts as the very same object as DEFAULT_LOCATION, not a copy. It is replaced only by real
     * fixes from fetchLastKnownLocation, from onConnected's immediate answer or from a valid
     * update in onLocationChanged.
     */
    private static Location lastLocation = DEFAULT_LOCATION;

    public static Location getLastLocation() {
        return lastLocation;
    }

    /**
     * The city (the address' admin area, e.g. "台北市") at the location, found by the platform's
     * Geocoder; null when it knows none or cannot be reached.
     */
    public static String getCity(Location location) {
        try {
            // Asks for at most one address; Geocoder throws IllegalArgumentException for a
            // latitude or longitude out of range, which is caught here like the IO failure.
            List<Address> addresses = new Geocoder(FlyApp.getInstance(), Locale.TAIWAN)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0).getAdminArea();
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Delivers a location to callback synchronously when permission is missing or Play services is
     * unavailable, and otherwise later from the requester or the timeout task.
     */
    public static void requestLocation(Context context, LocationPolicy locationPolicy, LocationCallback callback) {
        // user deny permission
        if (ActivityCompat.checkSelfPermission(FlyApp.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission fetchLastKnownLocation reads nothing, so the callback
            // normally gets a copy of DEFAULT_LOCATION.
            final Location location = fetchLastKnownLocation(context);
            callback.onLocationResult(location);

            return;
        }

        final boolean isGooglePlayServiceAvailable = (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS);
        if (isGooglePlayServiceAvailable) {

            // 使用 GooglePlayService 定位
            final LocationRequester locationRequester = new LocationRequester();
            locationRequester.start(context, locationPolicy, callback);

            // 逾時給予系統定位/最後定位結果
            final Handler handler = new Handler(context.getMainLooper());
            // The timeout acts only if the requester has not finished by then; with Balanced that
            // is 3000 ms after start, and the time spent connecting counts toward it.
            final Runnable bailOutRunner = new DelayedLocationTask(context, callback, locationRequester);
            handler.postDelayed(bailOutRunner, locationPolicy.getResponseTimeMilli());
        } else {
            final Location location = fetchLastKnownLocation(context);
            callback.onLocationResult(location);
        }
    }

    /**
     * Any exception, including the two deliberate null checks, is logged and swallowed, so with a
     * null context or callback the callback is simply never called.
     */
    public static void requestSingleLocation(Context context, LocationCallback callback) {
        try {
            if (context == null) {
                throw new NullPointerException("context parameter shouldn't be null");
            }

            if (callback == null) {
                throw new NullPointerException("listener parameter shouldn't be null");
            }

            // 透過系統最後定位
            final Location location = fetchLastKnownLocation(context);
            callback.onLocationResult(location);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Returns the passive provider's last fix when location permission is granted and records it
     * in lastLocation. Otherwise, or on any exception, it returns a fresh copy of
     * DEFAULT_LOCATION, so callers can change the result without touching the shared default.
     */
    public static Location fetchLastKnownLocation(Context context) {
        Location location = null;

        try {
            // 透過系統最後定位
            final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            int permissionCheck = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }

            if (location != null) {
                lastLocation = location;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        return (location != null) ? location : new Location(DEFAULT_LOCATION);
    }

    /**
     * True when either the GPS or the network provider is switched on; this says nothing about the
     * permission.
     */
    public static boolean isLocationEnabled(Context context) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return gpsEnabled || networkEnabled;
    }

    /**
     * Each policy pairs a timeout for requestLocation with the update request used once the fused
     * client connects.
     */
    public enum LocationPolicy {
        HighAccuracy, Balanced, Immediate;

        /**
         * State on an enum constant is shared by every caller in the process; getLocationRequest
         * sets it for HighAccuracy, and LocationRequester clears it after skipping one update.
         */
        public boolean isByPassFirstResult = false;

        /**
         * Immediate waits 500 ms, Balanced 3000 ms and HighAccuracy 8000 ms before the timeout
         * task falls back to the last known fix.
         */
        public int getResponseTimeMilli() {
            switch (this) {
                case Immediate:
                    return 500;
                case Balanced:
                    return 3000;
                case HighAccuracy:
                    return 8000;
            }
            return 3000;
        }

        /**
         * Immediate asks for no-power fixes every 500 ms. Balanced asks for balanced-power fixes
         * every 3000 ms but accepts them as often as every 500 ms. HighAccuracy asks for
         * high-accuracy fixes every 8000 ms, no faster than every 3000 ms.
         */
        public LocationRequest getLocationRequest() {
            final LocationRequest locationRequest = LocationRequest.create();

            switch (this) {
                case Immediate:
                    locationRequest.setPriority(LocationRequest.PRIORITY_NO_POWER);
                    locationRequest.setFastestInterval(500);
                    locationRequest.setInterval(500);
                    break;
                case Balanced:
                    locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                    locationRequest.setFastestInterval(500);
                    locationRequest.setInterval(3000);
                    break;
                case HighAccuracy:
                    // The flag is set here, so onConnected must read isByPassFirstResult only
                    // after calling this method.
                    this.isByPassFirstResult = true;
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    locationRequest.setFastestInterval(3000);
                    locationRequest.setInterval(8000);
                    break;
                default:
                    break;
            }

            return locationRequest;
        }

    }

    /**
     * Takes longitude before latitude for each point, unlike getDistance, and reorders them for
     * distanceBetween; a distance equal to the limit counts as within.
     */
    public static boolean isWithinDistance(double lng_1, double lat_1, double lng_2, double lat_2, int distanceInMeters) {
        float[] results = new float[1];
        Location.distanceBetween(lat_1, lng_1, lat_2, lng_2, results);
        return results[0] <= distanceInMeters;
    }

    /** Distance in metres between two points given latitude first. */
    public static double getDistance(double lat_1, double lng_1, double lat_2, double lng_2) {
        // distanceBetween writes the distance into results[0]; the float is widened to double on
        // return.
        float[] results = new float[1];
        Location.distanceBetween(lat_1, lng_1, lat_2, lng_2, results);
        return results[0];
    }

    /**
     * Null, empty or non-numeric text gives false, with the parse failure logged; numbers go on to
     * isValidLatLng.
     */
    public static boolean isValidLatLngStrings(String latitude, String longitude) {
        try {
            if (StringUtils.isNullOrEmpty(latitude) || StringUtils.isNullOrEmpty(longitude)) {
                return false;
            }

            return isValidLatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        return false;
    }

    /**
     * Rejects a zero latitude or longitude and keeps both strictly inside their ranges: (25.03,
     * 121.56) passes, while (0, 121.56), (90, 10) and (10, -180) fail. BigDecimal.valueOf throws
     * NumberFormatException on NaN or infinity, which is logged and yields false.
     */
    public static boolean isValidLatLng(double latitude, double longitude) {
        try {
            final BigDecimal bigLat = BigDecimal.valueOf(latitude);
            final BigDecimal bigLng = BigDecimal.valueOf(longitude);

            return !(BigDecimal.ZERO.compareTo(bigLat) == 0 || BigDecimal.ZERO.compareTo(bigLng) == 0) &&
                    (bigLat.compareTo(new BigDecimal(-90)) > 0 && bigLat.compareTo(new BigDecimal(90)) < 0) &&
                    bigLng.compareTo(new BigDecimal(-180)) > 0 && bigLng.compareTo(new BigDecimal(180)) < 0;

        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        return false;
    }

    /**
     * The requester uses this to decide whether a fused fix can be delivered.
     */
    public static boolean isValidLocation(Location location) {
        return location != null && isValidLatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Drives one fused-location attempt, and requestLocation creates a new one per request. start
     * connects the client, onConnected answers or subscribes, onLocationChanged filters the fixes,
     * and finish marks the attempt done and releases the client.
     */
    public static class LocationRequester implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
        private GoogleApiClient apiClient;
        private LocationPolicy policy;
        private Context context;
        private LocationCallback listener;
        private boolean finished;
        /**
         * How many invalid fixes may be dropped before the fallback; starting at 2, the third
         * invalid fix triggers it.
         */
        private int remainingBypassCount = 2;
        /**
         * Copied from the policy in onConnected; when true, onLocationChanged discards the first
         * update.
         */
        private boolean bypassFirstResult;

        /**
         * Unsubscribing needs a connected client, while disconnect also cancels a connection still
         * in progress. Nulling context and listener means any later callback from the client
         * cannot reach the caller.
         */
        private void release() {
            try {
                if (apiClient != null) {
                    if (apiClient.isConnected())
                        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
                    if (apiClient.isConnected() || apiClient.isConnecting())
                        apiClient.disconnect();

                    apiClient = null;
                }

                context = null;
                listener = null;
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        /**
         * Resets finished for this attempt; connect returns at once, and the outcome arrives later
         * through onConnected or onConnectionFailed.
         */
        public void start(Context context, LocationPolicy policy, LocationCallback listener) {
            finished = false;
            this.context = context;
            this.policy = policy;
            this.listener = listener;

            apiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                    .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                    .build();

            apiClient.connect();
        }

        @Override
        public void onConnected(Bundle bundle) {
            try {
                Location lastPlayLoc = null;

                try {
                    lastPlayLoc = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                } catch (SecurityException e) {
                    ErrorLogger.log(e);
                }

                // With Immediate, a valid cached fused fix answers at once without subscribing;
                // every other case subscribes to updates.
                if (policy.equals(LocationPolicy.Immediate) && LocationUtility.isValidLocation(lastPlayLoc)) {
                    listener.onLocationResult(lastPlayLoc);
                    lastLocation = lastPlayLoc;
                    finish();
                } else {
                    final LocationRequest locationRequest = policy.getLocationRequest();
                    // Must follow getLocationRequest, which is where HighAccuracy turns the policy
                    // flag on.
                    bypassFirstResult = policy.isByPassFirstResult;
                    try {
                        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
                    } catch (SecurityException e) {
                        ErrorLogger.log(e);
                    }
                }

            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            // Either cause is only logged; in every case the attempt then ends with the platform's
            // last known fix.
            switch (cause) {
                case GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED:
                    ErrorLogger.log(new IllegalStateException("onConnectionSuspended by service disconnected while requesting location updates."));
                    break;
                case GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST:
                    ErrorLogger.log(new IllegalStateException("onConnectionSuspended by network lost while requesting location updates."));
                    break;
                default:
                    break;
            }

            // Uses context and listener before finish nulls them.
            requestSingleLocation(context, listener);
            finish();
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            try {
                ErrorLogger.log(new IllegalStateException("onConnectionFailed by " + connectionResult.getErrorCode()));

                // Same fallback as a suspension: the platform's last known fix, then the client is
                // released.
                requestSingleLocation(context, listener);
                finish();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            try {
                // An update that arrives after the timeout or another path has finished only
                // triggers another release, which unsubscribes this listener.
                if (finished) {
                    release();
                    return;
                }
                // HighAccuracy skips exactly one update, and the policy flag is cleared with it so
                // the shared constant does not stay set.
                if (bypassFirstResult) {
                    bypassFirstResult = false;
                    policy.isByPassFirstResult = false;
                    return;
                }

                // Trace from 2: an invalid fix drops the count to 1, another drops it to 0, and
                // the next invalid one takes the fallback path; a valid fix is delivered at once.
                if (isValidLocation(location) || remainingBypassCount <= 0) {
                    if (isValidLocation(location)) {
                        lastLocation = location;
                    } else {

                        // 嘗試給予 GooglePlayService 最後定位結果
                        if (apiClient != null) {
                            try {
                                Location lastLoc = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                                // A non-null cached fused fix replaces the invalid one even if it
                                // is not valid itself; the check below still catches that case.
                                if (lastLoc != null) {
                                    location = lastLoc;
                                }
                            } catch (SecurityException e) {
                                ErrorLogger.log(e);

                                // 嘗試給予系統最後定位結果
                                location = fetchLastKnownLocation(context);
                            }
                        }

                        // 嘗試給予系統最後定位結果
                        if (!isValidLocation(location)) {
                            // fetchLastKnownLocation never returns null, so the callback below
                            // always receives a location.
                            location = fetchLastKnownLocation(context);
                        }
                    }

                    // listener is null once released, and finished is checked too, so no result is
                    // delivered after finish.
                    if (listener != null && !finished) {
                        listener.onLocationResult(location);
                    }

                    finish();
                } else {
                    --remainingBypassCount;
                }

            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        public boolean isFinished() {
            return finished;
        }

        /**
         * Sets the flag that both the timeout task and onLocationChanged check, then releases the
         * client.
         */
        public void finish() {
            this.finished = true;
            release();
        }
    }

    /**
     * Posted by requestLocation as the timeout: if the requester has not finished, it hands over
     * the platform's last known fix and finishes it, and either way it drops its references.
     */
    private static class DelayedLocationTask implements Runnable {
        private LocationCallback listener;
        private LocationRequester locationRequester;
        private Context context;

        public DelayedLocationTask(Context context, LocationCallback listener, LocationRequester locationRequester) {
            this.context = context;
            this.listener = listener;
            this.locationRequester = locationRequester;
        }

        @Override
        public void run() {
            if (!locationRequester.isFinished()) {
                requestSingleLocation(context, listener);
                locationRequester.finish();
            }
            clear();
        }

        public void clear() {
            context = null;
            listener = null;
            locationRequester = null;
        }
    }

    public interface LocationCallback {
        /**
         * 取得定位結果
         *
         * @param location 定位結果
         */
        void onLocationResult(Location location);
    }

    static {
        // Runs after the field initializers above, because static initializers execute in textual
        // order; lastLocation, being the same object, also carries these coordinates.
        DEFAULT_LOCATION.setLatitude(25.0339031D);
        DEFAULT_LOCATION.setLongitude(121.5645098D);
    }

}
