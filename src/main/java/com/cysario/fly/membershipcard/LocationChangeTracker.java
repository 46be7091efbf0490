package com.cysario.fly.membershipcard;

import com.cysario.fly.app.utility.LocationUtils;
import com.cysario.fly.map.MapBounds;

/**
 * Decides whether a reload is needed by comparing the filter ids and map position with the last
 * ones recorded.
 */
public class LocationChangeTracker {
    private Integer lastLocationId = null;
    private Integer lastCategoryId = null;
    private Integer lastSortId = null;

    private double lastLatitude = 0;
    private double lastLongitude = 0;

    /**
     * 10 km, in meters.
     */
    private static final int NEARBY_DISTANCE_THRESHOLD_METER = 10 * 1000;
    private boolean isCriteriaChanged (Integer locationId, Integer categoryId, Integer sortId) {
        // Any unset last value counts as a change. A null argument differs from any set value.
        return (lastLocationId == null || lastCategoryId == null || lastSortId == null) ||
                (!lastLocationId.equals(locationId)
                        || !lastCategoryId.equals(categoryId)
                        || !lastSortId.equals(sortId));
    }
    public boolean needsReload(Integer locationId, Integer categoryId, Integer sortId, MapBounds bounds, boolean force) {
        // Reloads when forced, or when no position is recorded (0,0 counts as unset), or when the
        // filters changed. It also reloads when the last point is at least 10 km from the bounds
        // center or from any of the four edge midpoints. bounds is only read when the earlier
        // checks are all false.
        // When it returns true, the filters and the bounds center are recorded for the next call.
        boolean reload = (force || (lastLatitude == 0 && lastLongitude == 0) || isCriteriaChanged(locationId, categoryId, sortId)
                || LocationUtils.isDistanceAtLeast(
                        lastLongitude, lastLatitude, bounds.centerLongitude, bounds.centerLatitude, NEARBY_DISTANCE_THRESHOLD_METER)
                || LocationUtils.isDistanceAtLeast(
                        lastLongitude, lastLatitude, bounds.southWestLongitude, bounds.centerLatitude, NEARBY_DISTANCE_THRESHOLD_METER)
                || LocationUtils.isDistanceAtLeast(
                        lastLongitude, lastLatitude, bounds.northEastLongitude, bounds.centerLatitude, NEARBY_DISTANCE_THRESHOLD_METER)
                || LocationUtils.isDistanceAtLeast(
                        lastLongitude, lastLatitude, bounds.centerLongitude, bounds.northEastLatitude, NEARBY_DISTANCE_THRESHOLD_METER)
                || LocationUtils.isDistanceAtLeast(
                lastLongitude, lastLatitude, bounds.centerLongitude, bounds.southWestLatitude, NEARBY_DISTANCE_THRESHOLD_METER));
        if (reload) {
            lastLocationId = locationId;
            lastCategoryId = categoryId;
            lastSortId = sortId;
            if (bounds != null) {
                lastLatitude = bounds.centerLatitude;
                lastLongitude = bounds.centerLongitude;
            }
        }
        return reload;
    }

    /**
     * After a reset the next needsReload always returns true.
     */
    public void reset() {
        lastLatitude = 0;
        lastLongitude = 0;
        lastLocationId = null;
        lastCategoryId = null;
        lastSortId = null;
    }
}
