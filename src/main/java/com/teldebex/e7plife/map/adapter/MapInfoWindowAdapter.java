/*
 * Supplies marker info-window contents for a Google map from one layout that is inflated once and
 * reused for every marker.
 */
package com.teldebex.e7plife.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.teldebex.e7plife.R;

/** A marker's info window from the given layout: its title and snippet. */
public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private final View window;

    public MapInfoWindowAdapter(Context context, int layoutId) {
        window = LayoutInflater.from(context).inflate(layoutId, null);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Null keeps the map's default window frame and makes the map ask getInfoContents for what
        // goes inside.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        ((TextView) window.findViewById(R.id.txt_info_title)).setText(marker.getTitle());
        ((TextView) window.findViewById(R.id.txt_info_snippet)).setText(marker.getSnippet());
        // The same view is returned each time, refilled with this marker's title and snippet.
        return window;
    }
}
