package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps (play-services-maps, which hands a map only through Google Play services): what MapFragment, SupportMapFragment and MapView share. The map is made with the view it
 * shows on (a plain background); each getMapAsync callback gets it on the main looper, those asked
 * before then once it is made.
 */
final class MapHost {
    static final int BACKGROUND = Color.rgb(0xE5, 0xE3, 0xDF);

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            waiting.add(callback);
        } else {
            hand(callback);
        }
    }

    View created(View view) {
        view.setBackgroundColor(BACKGROUND);
        if (map == null) {
            map = new GoogleMap(view);
        }
        map.view = view;
        for (OnMapReadyCallback callback : waiting) {
            hand(callback);
        }
        waiting.clear();
        return view;
    }

    private void hand(final OnMapReadyCallback callback) {
        final GoogleMap ready = map;
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(ready);
            }
        });
    }
}
