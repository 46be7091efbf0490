/*
 * Keeps each deal channel's chosen location in the app's default shared preferences and turns it
 * into filter selections. Each supported channel has its own id and name keys with a fixed
 * fallback id. getFilterSelections and getDefaultLocationId repeat these keys and defaults side by
 * side, so a change to one must be mirrored in the other. The getFirst helpers read the leading id
 * back out of a selection, and only the RF card location has a writer in this class.
 */
package com.cysario.fly.deal;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.common.FilterSelections;

import java.util.ArrayList;
import java.util.List;

/**
 * 儲存並提供各頻道的地區參數
 */

public class ChannelLocationPrefs {

    /**
     * Spa, Immediate, InStore, Shin_kong and Travel yield a one-element location list with no
     * classifications and order 0. RFCard also gets classification list [0] and order 5. Any other
     * channel leaves locationId at -1, so both lists are null. Example: Spa with nothing stored
     * gives locations [142].
     */
    public static FilterSelections getFilterSelections(ChannelEnum channelEnum) {
        FilterSelections selections = null;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FlyApp.getInstance());
        // -1 means no location for this channel; a stored or default id of 0 still counts as a
        // location.
        int locationId = -1;
        int classificationId = 0;
        int order = 0;
        List<Integer> classificationList = null;
        if (channelEnum.equals(ChannelEnum.Spa)) {
            classificationId = 0;
            locationId = preferences.getInt("CHANNEL_SPA_LOCATION_ID", 142);
        } else if (channelEnum.equals(ChannelEnum.Immediate)){
            classificationId = 0;
            locationId = preferences.getInt("CHANNEL_IMMEDIATE_LOCATION_ID", 94);
        } else if (channelEnum.equals(ChannelEnum.InStore)) {
            classificationId = 0;
            locationId = preferences.getInt("CHANNEL_INSTORE_LOCATION_ID", 94);
        } else if (channelEnum.equals(ChannelEnum.Shin_kong)) {
            classificationId = 0;
            locationId = preferences.getInt("CHANNEL_SHINKONG_LOCATION_ID", 2162);
        } else if (channelEnum.equals(ChannelEnum.Travel)) {
            classificationId = 0;
            locationId = preferences.getInt("CHANNEL_TRAVEL_LOCATION_ID", 90);
        } else if (channelEnum.equals(ChannelEnum.RFCard)) {
            classificationId = 0;
            locationId = preferences.getInt("CHANNEL_RFCARD_LOCATION_ID", 0);
            // Filled from classificationId right after it is set to 0, so this list is always [0].
            classificationList = new ArrayList<>();
            classificationList.add(classificationId);
            order = 5;
        }

        List<Integer> locationList;
        if (locationId != -1) {
            locationList = new ArrayList<>();
            locationList.add(locationId);
        } else {
            locationList = null;
        }

        selections = new FilterSelections(channelEnum, locationList, classificationList, order, null);

        return selections;
    }

    /**
     * 頻道已儲存的地區id，未儲存時回傳預設地區id
     */
    public static int getDefaultLocationId(ChannelEnum channel) {
        // Uses the same keys and defaults as getFilterSelections; channels without a location key
        // return -1, the same sentinel used there.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FlyApp.getInstance());
        int localId = 0;
        switch (channel) {
            case RFCard:
                localId = preferences.getInt("CHANNEL_RFCARD_LOCATION_ID", 0);
                break;
            case InStore:
                localId = preferences.getInt("CHANNEL_INSTORE_LOCATION_ID", 94);
                break;
            case Travel:
                localId = preferences.getInt("CHANNEL_TRAVEL_LOCATION_ID", 90);
                break;
            case Spa:
                localId = preferences.getInt("CHANNEL_SPA_LOCATION_ID", 142);
                break;
            case Immediate:
                localId = preferences.getInt("CHANNEL_IMMEDIATE_LOCATION_ID", 94);
                break;
            case Shin_kong:
                localId = preferences.getInt("CHANNEL_SHINKONG_LOCATION_ID", 2162);
                break;
            default:
                localId = -1;
        }
        return localId;
    }

    /**
     * When nothing is stored, defaultName is returned as given, null included. Channels without a
     * name key throw IllegalArgumentException instead of returning a value.
     */
    public static String getLocationName(ChannelEnum channel, String defaultName) throws IllegalArgumentException {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FlyApp.getInstance());
        String name = null;
        switch (channel) {
            case RFCard:
                name = preferences.getString("CHANNEL_RFCARD_LOCATION_NAME", defaultName);
                break;
            case InStore:
                name = preferences.getString("CHANNEL_INSTORE_LOCATION_NAME", defaultName);
                break;
            case Travel:
                name = preferences.getString("CHANNEL_TRAVEL_LOCATION_NAME", defaultName);
                break;
            case Spa:
                name = preferences.getString("CHANNEL_SPA_LOCATION_NAME", defaultName);
                break;
            case Immediate:
                name = preferences.getString("CHANNEL_IMMEDIATE_LOCATION_NAME", defaultName);
                break;
            case Shin_kong:
                name = preferences.getString("CHANNEL_SHINKONG_LOCATION_NAME", defaultName);
                break;
            default:
                throw new IllegalArgumentException("channel unsupport location");
        }
        return name;
    }

    /**
     * 類別 id
     */
    public static int getFirstClassificationId(FilterSelections selections, int defaultId) {
        // The first id wins when several are selected; a null selection, a null list or an empty
        // list all give defaultId. Example: ids [5, 9] with default 0 return 5.
        if (selections != null && selections.getClassificationIds() != null && selections.getClassificationIds().size() > 0) {
            return selections.getClassificationIds().get(0);
        } else {
            return defaultId;
        }
    }

    /**
     * 地區 id
     */
    public static int getFirstLocationId(FilterSelections selections, int defaultId) {
        // Same rule as for classifications: the first location id, otherwise defaultId on null or
        // empty.
        if (selections != null && selections.getLocationIds() != null && selections.getLocationIds().size() > 0) {
            return selections.getLocationIds().get(0);
        } else {
            return defaultId;
        }
    }

    /**
     * Id and name go through one editor, so apply stores them together and writes to disk in the
     * background. The next getFilterSelections(RFCard) returns this id. Any exception is logged
     * and the save is dropped.
     */
    public static void saveRfCardLocation(int locationId, String locationName) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FlyApp.getInstance());
            preferences.edit().putInt("CHANNEL_RFCARD_LOCATION_ID", locationId).putString("CHANNEL_RFCARD_LOCATION_NAME", locationName).apply();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
