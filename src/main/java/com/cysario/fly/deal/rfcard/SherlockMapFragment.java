package com.cysario.fly.deal.rfcard;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * SupportMapFragment for an AppCompatActivity host, whose options menu callbacks subclasses
 * override, and which keeps the map once it is ready for getMap().
 */
public class SherlockMapFragment extends SupportMapFragment {
    private AppCompatActivity activity;
    private GoogleMap map;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Asked first, so later getMapAsync callbacks already find the map through getMap().
	getMapAsync(new OnMapReadyCallback() {
	    @Override
	    public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
	    }
	});
    }

    /** The map once it is ready, else null. */
    public GoogleMap getMap() {
	return map;
    }

    @Override
    public void onAttach(Activity activity) {
	// Fails at attach time because the menu inflater must come from an AppCompatActivity.
	if (!AppCompatActivity.class.isInstance(activity)) {
	    throw new IllegalStateException(getClass().getSimpleName() + " must be attached to an AppCompatActivity.");
	}
	this.activity = (AppCompatActivity) activity;
	super.onAttach(activity);
    }

    @Override
    public void onDetach() {
	// Cleared so that menu calls after detach can't reach the old activity.
	this.activity = null;
	super.onDetach();
    }

    /** Called when the options menu is being created. */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {}

    /** Called when the options menu is being prepared. */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {}

    /** Called when an options menu item is selected. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	// By default no item is handled.
	return false;
    }
}
