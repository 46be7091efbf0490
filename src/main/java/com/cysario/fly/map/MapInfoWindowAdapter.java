/*
 * Renders each marker's popup from a JSON object that ProductMapFragment stores as the marker's
 * snippet. One layout is inflated in the constructor and reused for every marker. createView
 * parses the snippet, fills four text fields, toggles the separator and "more" row, and returns
 * that same view. Both the frame callback and the contents callback route to createView, so the
 * maps library falls back to getInfoContents only when getInfoWindow returns null. Any failure is
 * logged and yields null, which leaves the map to use its default window.
 */
package com.cysario.fly.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.app.utility.ViewUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.teldebex.e7plife.R;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * Single inflated view shared by all markers. It stays null if inflation fails, and createView
     * then returns null for every marker.
     */
    private View mInfoWindow = null;

    public MapInfoWindowAdapter(Context context) {
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // Inflated with no parent because the map, not a view hierarchy, hosts the window.
            mInfoWindow = layoutInflater.inflate(R.layout.map_infowindow, null);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return createView(marker);
    }

    @Override
    public View getInfoContents(Marker marker) {
        return createView(marker);
    }

    /**
     * Fills the info window from the JSON stored on the marker.
     *
     * @param marker
     * @return the info window view, or null on error
     */
    private View createView(Marker marker) {
        // The snippet is a JSON object with the keys t, d1, d2, AvailableService and isMore,
        // written by ProductMapFragment.updateMarkers.
        String json = marker.getSnippet();

        try {
            if (FlyTextUtils.isNullOrEmpty(json)) {
                LogUtils.logException(new IllegalArgumentException(
                        "there's no data for info window"));
                return null;
            }

            if(mInfoWindow==null) {
                LogUtils.logException(new IllegalArgumentException("view=null"));
                return null;
            }

            // The snippet is parsed as a generic element first. Text that is not JSON throws
            // JsonSyntaxException, caught below. Valid JSON that is not an object throws from
            // getAsJsonObject and ends in the generic catch.
            JsonObject infor = SystemUtility.getGson().fromJson(
                    json, JsonElement.class).getAsJsonObject();

            // Every key must be present. A missing key makes get return null, so the call throws
            // NullPointerException. A JSON null throws UnsupportedOperationException. Either way
            // the generic handler returns null.
            final String title = infor.get("t").getAsString();
            final String description1 = infor.get("d1").getAsString();
            final String description2 = infor.get("d2").getAsString();
            final String availableService = infor.get("AvailableService").getAsString();
            final boolean isMore = infor.get("isMore").getAsBoolean();

            // All lookups are on the shared window, so each field must be reset on every call or
            // it would keep the previous marker's text.
            final TextView text_title = (TextView) ViewUtils.findViewCached(mInfoWindow, R.id.tv_title);
            final TextView text_description1 = (TextView) ViewUtils.findViewCached(mInfoWindow, R.id.tv_description1);
            final TextView text_available_service = (TextView) ViewUtils.findViewCached(mInfoWindow, R.id.tv_available_service);
            final TextView text_description2 = (TextView) ViewUtils.findViewCached(mInfoWindow, R.id.tv_description2);
            final View seperator = ViewUtils.findViewCached(mInfoWindow, R.id.line);
            final TextView tv_more = (TextView)ViewUtils.findViewCached(mInfoWindow, R.id.tv_more);

            if (FlyTextUtils.isNullOrEmpty(title)) {
                text_title.setVisibility(View.GONE);
                text_description1.setText("");
            } else {
                text_title.setVisibility(View.VISIBLE);
                text_title.setText(title);
            }

            if (FlyTextUtils.isNullOrEmpty(description1)) {
                text_description1.setVisibility(View.GONE);
                text_description1.setText("");
            } else {
                text_description1.setVisibility(View.VISIBLE);
                text_description1.setText(description1);
            }

            if (FlyTextUtils.isNullOrEmpty(description2)) {
                text_description2.setVisibility(View.GONE);
                text_description2.setText("");
            } else {
                text_description2.setVisibility(View.VISIBLE);
                text_description2.setText(description2);
            }

            if (FlyTextUtils.isNullOrEmpty(availableService)) {
                text_available_service.setVisibility(View.GONE);
                text_available_service.setText("");
            } else {
                text_available_service.setVisibility(View.VISIBLE);
                text_available_service.setText(availableService);
            }

            // isMore comes from hasMore over the marker's whole group. True shows both the divider
            // line and the "more" label.
            if(isMore) {
                seperator.setVisibility(View.VISIBLE);
                tv_more.setVisibility(View.VISIBLE);
            }
            else {
                seperator.setVisibility(View.GONE);
                tv_more.setVisibility(View.GONE);
            }

            // The same view instance is returned for every marker.
            return mInfoWindow;
        } catch (JsonSyntaxException ex) {
            // The raw snippet is recorded before the exception so the malformed text appears in
            // the log.
            LogUtils.logAndRecordMessage("snipp=["+json+"]");
            LogUtils.logException(ex);
            return null;
        } catch (Exception ex) {
            LogUtils.logException(ex);
            return null;
        }
    }
}
