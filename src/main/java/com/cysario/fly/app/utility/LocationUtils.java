/*
 * Location checks: whether two points are at least a given distance apart, and whether a location
 * provider is on. It also checks whether a latitude/longitude pair, given as doubles or strings,
 * lies strictly inside the valid ranges with neither value exactly zero.
 */
package com.cysario.fly.app.utility;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.math.BigDecimal;

public class LocationUtils {

    // location客製，移動某個距離
    static public boolean isDistanceAtLeast(double lastLongitude, double lastLatitude, double longitude, double latitude, int meter) {
        float[] res = new float[1];
        boolean isReachDistance = false;

        // The parameters take longitude first, but distanceBetween takes latitude first, so the
        // arguments are reordered here. A meter of 0 or less always yields true.
        Location.distanceBetween(lastLatitude, lastLongitude, latitude, longitude, res); // 加入到要回傳的結果集
        if(res[0] >= meter) {
            isReachDistance = true;
        }

        return isReachDistance;
    }

    // 檢查裝置location是否開啟，有開啟才會有提供gps的可能
    static public boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider being on is enough; the result is false only when both are off.
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return gpsEnabled || networkEnabled;
    }

    static public boolean isValidCoordinate(double latitude, double longitude) {
        // Bounds are strict, and an exact 0 on either axis fails: (25.0, 121.5) passes, while
        // (90.0, 10.0) and (0.0, 121.5) fail.
        boolean result = false;

        try {
            // BigDecimal.valueOf throws NumberFormatException for NaN or infinity, and the catch
            // turns that into false.
            BigDecimal latBigDecimal = BigDecimal.valueOf(latitude);
            BigDecimal logBigDecimal = BigDecimal.valueOf(longitude);

            // 排除 0
            // 排除 !(-90 < latitude < 90)
            // 排除 !(-180 < longitude < 180)
            if (BigDecimal.ZERO.compareTo(latBigDecimal) != 0 && BigDecimal.ZERO.compareTo(logBigDecimal) != 0
                    && latBigDecimal.compareTo(new BigDecimal(-90f)) > 0 && latBigDecimal.compareTo(new BigDecimal(90f)) < 0
                    && logBigDecimal.compareTo(new BigDecimal(-180f)) > 0 && logBigDecimal.compareTo(new BigDecimal(180f)) < 0) {
                result = true;
            }
        }
        catch (Exception e) {
            result = false;
            LogUtils.logException(e);
        }

        return result;
    }

    static public boolean isValidCoordinateString(String sLatitude, String sLongitude) {
        boolean result = false;

        try {
            if (FlyTextUtils.isNullOrEmpty(sLatitude) || FlyTextUtils.isNullOrEmpty(sLongitude)) {
                result = false;
            }
            else {
                // A non-numeric string makes parseDouble throw, and the catch leaves result false.
                result = isValidCoordinate(Double.parseDouble(sLatitude), Double.parseDouble(sLongitude));
            }
        }
        catch (Exception e) {
            LogUtils.logException(e);
        }

        return result;
    }
}
