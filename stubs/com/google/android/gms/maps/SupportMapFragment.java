package com.google.android.gms.maps;

import androidx.fragment.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Stand-in for Google Maps (play-services-maps, which hands a map only through Google Play services): an AndroidX fragment whose view is the map (a plain background). */
public class SupportMapFragment extends Fragment {
    private final MapHost host = new MapHost();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return host.created(new FrameLayout(inflater.getContext()));
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        host.getMapAsync(callback);
    }
}
