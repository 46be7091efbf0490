/*
 * Runs the browsing history screen. onCreate reports the screen view and puts a HistoryFragment
 * into the container unless one is already there. initContent titles the action bar and shows an
 * up arrow, and that arrow acts as the back key.
 */
package com.cysario.fly.history;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.teldebex.e7plife.R;

/**
 * Browsing history (opened from the member centre): hosts HistoryFragment, which lists the deals
 * last viewed on this device (ProductHistoryManager) and deletes them.
 */
public class HistoryActivity extends FlyBaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.sendAppView(getString(R.string.history_title));
        // After a recreation the fragment manager restores the fragment by itself, so adding
        // another here would stack a second list on the first; the instanceof check also covers a
        // null result.
        if (!(getSupportFragmentManager().findFragmentById(R.id.container) instanceof HistoryFragment)) {
            HistoryFragment fragment = new HistoryFragment();
            // The theme is handed over before the commit, so the fragment's pages match this
            // activity's theme.
            fragment.setPageTheme(getThemeResId());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public void initContent(ViewGroup root) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.history_title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like back: it returns to whatever screen opened the history, not to a
            // fixed parent.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
