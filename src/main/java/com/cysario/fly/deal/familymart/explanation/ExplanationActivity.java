/*
 * Runs a store beacon-event screen: a pull-to-refresh layout hosts one swappable detail area that
 * shows either the event page (ExplanationFragment) or a store map (ExplanationListMapFragment),
 * and the action bar title follows the shown fragment. onCreate starts the store list load;
 * onStoresLoaded keeps the list and sorts it by distance once a location arrives. The event
 * fragment calls back through ExplanationListener to open the map, show loading, load pokeballs or
 * start the beacon flow. That flow checks Bluetooth support and state, gets a location, then joins
 * the event, and the result comes back through BeaconEventListener.
 */
package com.cysario.fly.deal.familymart.explanation;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import com.cysario.fly.BaseActivity;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AppInfo;
import com.cysario.fly.app.utility.LocationUtility;
import com.cysario.fly.deal.familymart.model.DefaultPokeballLoader;
import com.cysario.fly.deal.familymart.model.FamilyMartStoreDTO;
import com.cysario.fly.deal.familymart.model.FamilyMartStoreListener;
import com.cysario.fly.deal.familymart.model.FamilyMartStoreLoader;
import com.cysario.fly.deal.familymart.model.PokeballListener;
import com.cysario.fly.deal.familymart.model.PokeballLoader;
import com.cysario.fly.pokeball.PokeballUtility;
import com.cysario.fly.pokeball.model.PokeballDTO;
import com.cysario.fly.welcome.model.BeaconEventClient;
import com.cysario.fly.welcome.model.BeaconEventListener;
import com.cysario.fly.welcome.model.DefaultBeaconEventClient;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Acts as the listener for the event fragment, the store loader, the beacon client and the pull
 * gesture, so all callbacks drive this one activity's state.
 */
public class ExplanationActivity
        extends BaseActivity
        implements ExplanationListener, FamilyMartStoreListener, BeaconEventListener, OnRefreshListener {

    public PullToRefreshLayout refreshLayout;
    private FamilyMartStoreLoader storeModel;
    private DisplayMetrics displayMetrics;
    private AlertDialog.Builder dialogBuilder;

    /**
     * Starts empty so getStores never returns null before the loader answers. It is replaced by
     * the loaded list, which is then sorted in place.
     */
    private List<FamilyMartStoreDTO> stores = new ArrayList<FamilyMartStoreDTO>();
    /**
     * Map height in pixels, scaled from the screen height in onCreate. The value 210 is only a
     * default until then.
     */
    private int mapHeight = 210;
    
    /**
     * Both must be set and recent for withLocation to reuse the cached fix instead of asking for a
     * new one.
     */
    private Location lastLocation = null;
    private Date lastLocationTime = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explanation_activity);

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.explanation_refresh);
        ActionBarPullToRefresh.from(this)
                .allChildrenArePullable()
                .listener(this)
                .setup(refreshLayout);

        // Shows the spinner at once, because the store load has already started. onStoresLoaded or
        // onStoresLoadFailed turns it off.
        refreshLayout.setRefreshing(true);

        storeModel = new FamilyMartStoreLoader();
        storeModel.setListener(this);
        // Runs asynchronously. The result arrives in onStoresLoaded or onStoresLoadFailed.
        storeModel.load();

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Scales against a 1920-pixel-tall screen. A 1920 px display gets 210 and a 1280 px one
        // gets 140. Screens of 800 px or less use the larger factor 300, so 800 px gives 125.
        if (displayMetrics.heightPixels > 800)
            this.mapHeight = (int) (displayMetrics.heightPixels / 1920.0 * 210);
        else
            this.mapHeight = (int) (displayMetrics.heightPixels / 1920.0 * 300);

        showEventInfo();
    }

    /**
     * The event page is the starting view, and it is also where back or up returns to from the
     * map.
     */
    private void showEventInfo() {
        setActionBarTitle("活動訊息");
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.explanation_connect_detail, new ExplanationFragment())
                .commit();
    }

    private void showStoreMap() {
        // Turns off any spinner left over from the event page's web loading before the map
        // replaces it.
        refreshLayout.setRefreshing(false);
        setActionBarTitle("店家地址");

        ExplanationListMapFragment frg = new ExplanationListMapFragment();
        // Passes both the full screen height and the scaled map height, so the fragment can size
        // the map against the screen.
        frg.setSize(displayMetrics.heightPixels, mapHeight);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.explanation_connect_detail, frg)
                .commit();
    }

    @Override
    public void onShowMap() {
        showStoreMap();
    }

    @Override
    public void onLongTouch() { //response for touch beacon episode.
        loadPokeballs();
    }

    @Override
    public void onBeaconRequested() {
        checkBluetoothAndLocation();
    }

    @Override
    public void onLoadingChanged(boolean started) {
        refreshLayout.setRefreshing(started);
    }

    public List<FamilyMartStoreDTO> getStores() {
        return stores;
    }

    /**
     * Turns on the up arrow on every title change, so the home item handled in
     * onOptionsItemSelected is always shown.
     */
    public void setActionBarTitle(String title) {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Up on the event page goes through ensureBluetoothEnabled, which ends the activity.
            // Up on the map returns to the event page. Any other fragment falls through to the
            // default case.
            case android.R.id.home:
                Fragment frg = getSupportFragmentManager().findFragmentById(R.id.explanation_connect_detail);

                if (frg instanceof ExplanationFragment) {
                    ensureBluetoothEnabled();
                    break;
                }
                if (frg instanceof ExplanationListMapFragment) {
                    showEventInfo();
                    break;
                }
                // no known fragment shown: let the default handling take it
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * super is never called, so back never reaches the default handling. With neither known
     * fragment shown, the press has no effect.
     */
    @Override
    public void onBackPressed() {
        Fragment frg = getSupportFragmentManager().findFragmentById(R.id.explanation_connect_detail);

        if (frg instanceof ExplanationFragment) {
            ensureBluetoothEnabled();
        } else if (frg instanceof ExplanationListMapFragment) {
            showEventInfo();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a running refresh indicator before the activity is torn down.
        if (refreshLayout.isRefreshing())
            refreshLayout.setRefreshComplete();
        super.onDestroy();
    }

    @Override
    public void onRefreshStarted(View arg0) {
    }    
    
    /**
     * API level 18 is the first with Bluetooth Low Energy, so older systems get only the upgrade
     * dialog. On newer systems there are three cases: no adapter means the device is unsupported;
     * a disabled adapter asks the user to turn it on and then continues; an enabled adapter goes
     * straight to requestLocation.
     */
    public void checkBluetoothAndLocation() {
        if (Build.VERSION.SDK_INT >= 18) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter == null) {
                if (dialogBuilder != null)
                    dialogBuilder  = null;

                dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle("本活動需要藍芽4.0以上機種");
                dialogBuilder.setMessage("很抱歉，您目前使用的裝置不符合需求，無法參加活動。");
                dialogBuilder.setPositiveButton("確定", null);
                dialogBuilder.show();

            } else if (!bluetoothAdapter.isEnabled()) {
                if (dialogBuilder != null)
                    dialogBuilder  = null;

                dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle("開啟藍芽功能");
                dialogBuilder.setMessage("必須開啟藍芽才可以參與活動！");
                dialogBuilder.setPositiveButton("開啟", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Calls enable and then asks for the location right away, without waiting
                        // for the adapter to finish turning on.
                        BluetoothAdapter.getDefaultAdapter().enable();
                        requestLocation();
                    }

                });
                dialogBuilder.setNegativeButton("取消" ,null);
                dialogBuilder.show();
            } else {
                requestLocation();            
            }
        } else {
            if (dialogBuilder != null)
                dialogBuilder  = null;

            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle("本活動需要android 4.3以上機種");
            dialogBuilder.setMessage("因版本不符最低需求，請先升級您的作業系統至最新版本。");
            dialogBuilder.setPositiveButton("確定", null);
            dialogBuilder.show();
        }        
    }

    /**
     * Joins the beacon event at the current fix, passing longitude before latitude. The client
     * reports back through onEventPokeballs and onEventJoined on this activity.
     */
    final void requestLocation() {
        LocationUtility.requestLocation(ExplanationActivity.this, LocationUtility.LocationPolicy.Immediate, new LocationUtility.LocationCallback() {
            @Override
            public void onLocationResult(Location location) {
                BeaconEventClient logger = new DefaultBeaconEventClient();
                logger.setListener(ExplanationActivity.this);                
                logger.joinEvent("2015FamilyMartBeaconEvent", location.getLongitude(), location.getLatitude());            
            }
        });        
    }

    /**
     * Ends the activity on every path. If the beacon feature is flagged on but Bluetooth is off,
     * the user is asked first. Accepting turns on Bluetooth and records the beacon flag;
     * cancelling or dismissing just closes the screen.
     */
    private void ensureBluetoothEnabled() {
        if (AppInfo.isBeaconEnabled()) {
            final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!bluetoothAdapter.isEnabled()) {
                if (dialogBuilder != null)
                    dialogBuilder  = null;

                dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle("開啟藍芽功能");
                dialogBuilder.setMessage("必須開啟藍芽才可以參與活動！");
                dialogBuilder.setPositiveButton("開啟", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        bluetoothAdapter.enable();
                        AppInfo.enableBeacon(ExplanationActivity.this);
                        ExplanationActivity.this.finish();
                    }

                });
                dialogBuilder.setNegativeButton("取消" , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }
                });
                dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                dialogBuilder.show();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Failures are ignored here. Unlike onEventPokeballs, the intent returned by
     * executeActionPacakageList is discarded, so nothing is started from it here.
     */
    public void loadPokeballs() {
        PokeballLoader loader = new DefaultPokeballLoader();
        loader.setListener(new PokeballListener() {
            @Override
            public void onPokeballsLoaded(List<PokeballDTO> pokeballs) {
                PokeballUtility.executeActionPacakageList(ExplanationActivity.this, pokeballs);
            }

            @Override
            public void onPokeballsFailed() {
            }
        });
        loader.load();
    }

    @Override
    public void onStoresLoadFailed() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onStoresLoaded(List<FamilyMartStoreDTO> fcs) {
        // Keeps the loader's list itself rather than a copy. Until the location arrives the list
        // stays in load order.
        stores = fcs;
        refreshLayout.setRefreshing(false);
        
        withLocation(new LocationTask() {
            @Override
            public void run(Location location) {
                sortStoresByDistance(location);
            }
        });
    }

    @Override
    public void onEventPokeballs(List<PokeballDTO> pokeballs) {
        FlyApp.showToast("您的手機設備符合活動需求，可到指定全家門市兌換限定優惠！");

        // Only starts the returned intent when there is one. A null result means there is nothing
        // further to open.
        Intent intent = PokeballUtility.executeActionPacakageList(ExplanationActivity.this, pokeballs);
        if (intent != null)
            startActivity(intent);
    }

    @Override
    public void onEventJoined() {
        // Recording the joined state makes ensureBluetoothEnabled prompt for Bluetooth on a later
        // exit.
        AppInfo.enableBeacon(this);
    }
    
    /**
     * Stores each distance on its DTO first, because StoreDistanceComparator orders the stores by
     * those recorded values.
     */
    private void sortStoresByDistance(Location nearBy) {
        for (FamilyMartStoreDTO dto : stores)
            dto.recordDistance(nearBy.getLatitude(), nearBy.getLongitude());
        
        Collections.sort(stores, new StoreDistanceComparator(this));
    }
    
    private boolean isLocationStale() {
        return lastLocation == null
                || lastLocationTime == null
                || ((new Date()).getTime() - lastLocationTime.getTime()) > 10 * 60 * 1000;
        
    }
    
    /**
     * Runs the task with the cached fix when it is still fresh. Otherwise it asks LocationUtility
     * for an immediate location and runs the task from that callback, so the task may run later
     * and asynchronously.
     */
    public void withLocation(final LocationTask task) {
        if (isLocationStale())
            LocationUtility.requestLocation(ExplanationActivity.this, LocationUtility.LocationPolicy.Immediate, new LocationUtility.LocationCallback() {
                @Override
                public void onLocationResult(Location location) {
                    task.run(location);
                }
            });
        else
            task.run(lastLocation);
    }    
}
