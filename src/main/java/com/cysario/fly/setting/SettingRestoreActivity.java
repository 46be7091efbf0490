package com.cysario.fly.setting;

import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.teldebex.e7plife.R;

/**
 * "Restore settings" of OtherInfoActivity: hosts SettingRestoreFragment, which clears the member
 * settings kept on this device and switches the favourite reminder popup.
 */
public class SettingRestoreActivity extends FlyBaseToolbarActivity {

    @Override
    public void initContent(ViewGroup container) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.other_reset);
        getFragmentManager().beginTransaction().replace(R.id.container, new SettingRestoreFragment()).commit();
        AnalyticsTracker.sendAppView("設定內容");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
