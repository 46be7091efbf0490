package com.cysario.fly.deal.rfcard;

import android.app.Activity;
import android.support.v4.app.Watson.OnCreateOptionsMenuListener;
import android.support.v4.app.Watson.OnOptionsItemSelectedListener;
import android.support.v4.app.Watson.OnPrepareOptionsMenuListener;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Adapts SupportMapFragment to ActionBarSherlock menus. Subclasses override the Sherlock-typed
 * callbacks.
 */
public class SherlockMapFragment extends SupportMapFragment
	implements OnCreateOptionsMenuListener, OnOptionsItemSelectedListener, OnPrepareOptionsMenuListener {
    private SherlockFragmentActivity activity;

    @Override
    public void onAttach(Activity activity) {
	// Fails at attach time because the menu inflater must come from a SherlockFragmentActivity.
	if (!SherlockFragmentActivity.class.isInstance(activity)) {
	    throw new IllegalStateException(getClass().getSimpleName() + " must be attached to a SherlockFragmentActivity.");
	}
	this.activity = (SherlockFragmentActivity) activity;
	super.onAttach(activity);
    }

    @Override
    public void onDetach() {
	// Cleared so that menu calls after detach can't reach the old activity.
	this.activity = null;
	super.onDetach();
    }

    @Override
    public final void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
	// The final platform overrides wrap the native menu and forward it, so subclasses only see
	// Sherlock types.
	onCreateOptionsMenu(new MenuWrapper(menu), activity.getSupportMenuInflater());
    }

    /** Called when the options menu is being created. */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {}

    @Override
    public final void onPrepareOptionsMenu(android.view.Menu menu) {
	onPrepareOptionsMenu(new MenuWrapper(menu));
    }

    /** Called when the options menu is being prepared. */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {}

    @Override
    public final boolean onOptionsItemSelected(android.view.MenuItem item) {
	return onOptionsItemSelected(new MenuItemWrapper(item));
    }

    /** Called when an options menu item is selected. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	// By default no item is handled.
	return false;
    }
}
