/*
 * Hosts the favorites list. It sets the toolbar title and up button, logs lifecycle steps, and
 * places a FavoriteFragment in the container when the activity starts. The fragment is added in
 * onStart and guarded by a type check, so a restart or restored state does not replace an existing
 * copy.
 */
package com.cysario.fly.favorite;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.teldebex.e7plife.R;

import java.lang.reflect.Field;

public class FavoriteActivity extends FlyBaseToolbarActivity {


    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // The same label is sent as the screen name to AnalyticsTracker in onCreate.
        actionBar.setTitle("收藏");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    private void addFavoriteFragment() {

        // A FavoriteFragment already in R.id.container, whether added earlier or restored, is
        // kept. Anything else there, or an empty container, is replaced.
        if (!(getSupportFragmentManager().findFragmentById(R.id.container) instanceof FavoriteFragment)) {
            FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
            tran.replace(R.id.container, FavoriteFragment.newInstance(getThemeResId()));
            tran.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logAndRecordMessage(FavoriteActivity.class.getName() + " onCreate");
        AnalyticsTracker.sendAppView("收藏");

        // Force the overflow menu to show even on devices with a hardware menu key
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            // Any failure of the reflection is only printed, so the screen still opens with the
            // default menu-key behavior.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The toolbar's up arrow behaves the same as the back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.logAndRecordMessage(FavoriteActivity.class.getName() + " onSaveInstanceState");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.logAndRecordMessage(FavoriteActivity.class.getName() + " onStart");
        addFavoriteFragment();
    }

    @Override
    public void initContent(ViewGroup root) {
        // The root view is not used; only the action bar is configured here.
        setupActionBar();
    }
}
