/*
 * Shows the stores passed in the intent, either as a list or as the details of one store, swapping
 * fragments in the same container. initContent reads the store list and a mode string. List mode
 * starts with the list, and any other non-empty mode opens the first store's details directly.
 * Clicking a list row saves its position and switches to the details. The viewMode field records
 * which fragment is showing. Back or the up button returns from details to the list only in list
 * mode; otherwise the activity finishes.
 */
package com.cysario.fly.myrfcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.myrfcard.model.StoreInfoDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class RFCardsPreviewStoresActivity extends FlyBaseToolbarActivity {
    FragmentManager fragmentManager;

    Intent intent;
    String mode;
    ArrayList<StoreInfoDTO> stores;
    /**
     * 0 while the list fragment is shown and 1 while a detail fragment is shown; showFragment sets
     * it.
     */
    int viewMode = 0;
    int selectedIndex = 0;

    private void updateActionBarTitle(int mode) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        String title = (mode == 0) ? "全部店家" : "店家資訊";
        actionBar.setTitle(title);
    }

    /**
     * Builds a new fragment on each call. Mode 0 gives a list wired to the row click listener; any
     * other value gives the details of stores[selectedIndex], which must be a valid index.
     */
    private void showFragment(int mode) {
        fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        BaseFragment bf;
        FragmentTransaction transaction;
        if (mode == 0) {
            viewMode = 0;
            transaction = fragmentManager.beginTransaction();
            StoreListFragment flf = StoreListFragment.newInstance(getThemeResId());
            bf = flf;
            flf.setStores(stores);
            flf.setItemClickListener(itemClickListener);
        } else {
            viewMode = 1;
            transaction = fragmentManager.beginTransaction();
            bf = StoreDetailFragment.newInstance(getThemeResId(), stores.get(selectedIndex));
        }

        transaction.replace(R.id.container, bf);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        if (viewMode == 1 && mode.equals("list")) {
            showFragment(0);
            updateActionBarTitle(viewMode);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedIndex = position;
            showFragment(1);
            updateActionBarTitle(viewMode);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void initContent(ViewGroup container) {
        intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                stores = (ArrayList<StoreInfoDTO>) extras.getSerializable("StoreList");
                mode = extras.getString("mode");
            }
            if (mode == null || mode.equals("")) {
                finish();
            } else if (stores == null || !(stores.size() > 0)) {
                finish();
            } else {
                // This local shadows the field. showFragment sets the field to the same value,
                // which is why the title call below reads this.viewMode.
                int viewMode = 0;
                if(mode.equals("list")) {
                    AnalyticsTracker.sendAppView("我的熟客卡適用店家");
                } else {
                    viewMode = 1;
                    AnalyticsTracker.sendAppView("我的熟客卡店家資訊");
                }
                showFragment(viewMode);
                updateActionBarTitle(this.viewMode);
            }
        } else {
            finish();
        }
    }
}
