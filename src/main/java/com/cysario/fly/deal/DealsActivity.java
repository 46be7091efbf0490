/*
 * Runs the deal browsing screen: the action bar's list navigation picks a channel, which swaps the
 * matching content fragment into the deals container and tells the filter fragment in the filter
 * container which channel is active. The current channel is kept in the application singleton, not
 * in this activity. It comes first from saved state, then from the launching intent's "Channel"
 * extra, and falls back to InStore when nothing is stored. Filter results come back through
 * applyFilters, which routes the selections to whichever fragment is showing. The listener
 * callbacks let child fragments switch between list and map views, open products, or run error
 * actions.
 */
package com.cysario.fly.deal;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.ActionBar;
import com.cysario.fly.ChannelEnum;
import com.cysario.fly.NavigationActivity;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.deal.coupon.CouponBackListener;
import com.cysario.fly.deal.coupon.CouponSelectionListener;
import com.cysario.fly.deal.coupon.CouponsFragment;
import com.cysario.fly.deal.coupon.CouponsMapFragment;
import com.cysario.fly.deal.familymart.FamilyMartFragment;
import com.cysario.fly.deal.familymart.FamilyMartHost;
import com.cysario.fly.deal.familymart.explanation.ExplanationActivity;
import com.cysario.fly.deal.filter.FilterCallback;
import com.cysario.fly.deal.filter.FilterFragment;
import com.cysario.fly.deal.filter.FilterSelections;
import com.cysario.fly.deal.product.DealSelectionListener;
import com.cysario.fly.deal.product.ProductsFragment;
import com.cysario.fly.deal.product.productcontent.ProductActivity;
import com.cysario.fly.deal.rfcard.MapCallback;
import com.cysario.fly.deal.rfcard.RFCardSelectionListener;
import com.cysario.fly.deal.rfcard.RFCardsFragment;
import com.cysario.fly.deal.rfcard.RFCardsMapFragment;
import com.cysario.fly.data.model.DealErrorInfo;
import com.cysario.fly.home.HomeActivity;
import com.cysario.fly.pokeball.PokeballUtility;
import com.teldebex.e7plife.R;

import java.util.UUID;

/**
 * Implements the fragment-facing callback interfaces so the coupon fragments, which test their
 * host with instanceof in onAttach, can call back into it.
 */
public class DealsActivity extends NavigationActivity implements CouponSelectionListener, CouponBackListener, FamilyMartHost,
        FilterCallback, DealSelectionListener, RFCardSelectionListener, MapCallback {

    /**
     * Whether the filter fragment's root view is hidden. showChannelFragment sets it for each
     * channel and switchChannel reads it right after, so the write always comes before the read.
     */
    Boolean filterHidden = false;
    /**
     * Gate for switchChannel. It is true from create, new intent or resume until pause or state
     * saving, so navigation callbacks that fire outside that window commit no fragment
     * transactions after state has been saved.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before setupActionBar, so a channel selection fired while the spinner is being set
        // up is not dropped by switchChannel's guard.
        resumed = true;
        setContentView(R.layout.deals_activity);

        // Must come before setupActionBar, which reads getCurrentChannel to pick the first
        // navigation item.
        restoreChannel(savedInstanceState);
        initNoop();
        setupActionBar(savedInstanceState);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so restoreChannel reads the new intent's "Channel" extra, not
		// the old one.
		setIntent(intent);
        resumed = true;

        // A null bundle forces the intent path; if the new intent has no "Channel" extra, the
        // channel already stored is kept and selected again.
        restoreChannel(null);
        initNoop();
        setupActionBar(null);

	}
    @Override
    protected void onResume() {
        super.onResume();
        // Zero animation ids suppress the window transition animation on entering and leaving.
        overridePendingTransition(0, 0);
        resumed = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Cleared before the superclass saves fragment state, so no channel switch is attempted
        // after the save.
        resumed = false;
        super.onSaveInstanceState(outState);
        // Stored under the key restoreChannel checks first; getCurrentChannel's InStore fallback
        // keeps this value non-null.
        outState.putSerializable("ChannelState", getCurrentChannel());
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back always starts the home screen first and then runs the default back handling.
        Intent intent = new Intent(DealsActivity.this, HomeActivity.class);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void applyFilters(boolean onlyMatchFilterBrandAndType) {
        if (onlyMatchFilterBrandAndType) {
            initDrawer();
        }

        FilterFragment filterFragment = (FilterFragment) getSupportFragmentManager().findFragmentById(R.id.filter_container);
        FilterSelections filterSelections = filterFragment.getSelections();
        FlyApp.getFilterSettings().setSelections(filterSelections);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.deals_container);
        // Each cast assumes the deals container holds the fragment this channel put there. RFCard
        // and Coupon can hold a map fragment instead, after showRFCardMap or
        // refreshNavigationList, which is why those cases test with instanceof.
        switch (getCurrentChannel()) {
            case InStore:
            case Delivery:
            case Travel:
            case Spa:
                ProductsFragment products_fragment = (ProductsFragment) fragment;
                products_fragment.applyFilter(filterSelections);
                break;
            // This channel takes the selections through setSelections rather than applyFilter.
            case FamilyMart:
                FamilyMartFragment familyMartFragment = (FamilyMartFragment) fragment;
                familyMartFragment.setSelections(filterSelections);
                break;
            case RFCard:
                if (fragment instanceof RFCardsFragment) {
                    RFCardsFragment listFragment = (RFCardsFragment) fragment;
                    listFragment.applyFilter(filterSelections);
                } else if (fragment instanceof RFCardsMapFragment) {
                    RFCardsMapFragment mapFragment = (RFCardsMapFragment) fragment;
                    mapFragment.applyFilter(filterSelections);
                } else {
                    DealLog.log("DealsActivity", "[loggedOut] unknow fragment instanceof RFCard");
                }
                break;
            case Coupon:
                // Of the two coupon views only the list reacts to the filter; with the coupon map
                // showing, the selections are saved in the settings above and the map branch only
                // logs.
                if (fragment instanceof CouponsFragment) {
                    CouponsFragment listFragment = (CouponsFragment) fragment;
                    listFragment.applyFilter(filterSelections);
                } else if (fragment instanceof CouponsMapFragment) {
                    // TODO map
                    DealLog.log("DealsActivity", "fragment instanceof CouponsMapFragment is todo");
                } else {
                    DealLog.log("DealsActivity", "[loggedOut] unknow fragment instanceof Coupon");
                }
                break;
        }
    }

    @Override
    public void showFilter(View view) {
        // Clears any earlier drawer content, puts the given view in the drawer container, then
        // slides that container open.
        DrawerLayout drawerLayout = (DrawerLayout) findView(R.id.drawer_layout);
        RelativeLayout drawerContainer = (RelativeLayout) findView(R.id.filter_drawer_container);
        drawerContainer.removeAllViews();
        drawerContainer.addView(view);
        drawerLayout.openDrawer(drawerContainer);
    }

    @Override
    public void initDrawer() {
        RelativeLayout drawer = (RelativeLayout) findView(R.id.filter_drawer_container);
        DrawerLayout drawerLayout = (DrawerLayout) findView(R.id.drawer_layout);
        drawerLayout.closeDrawer(drawer);
    }

    /**
     * Does nothing unless resumed. For example, choosing Coupon puts a new CouponsFragment in the
     * deals container, sets filterHidden to false, makes the filter root view visible and passes
     * Coupon to the filter fragment.
     */
    private void switchChannel(ChannelEnum channel, Integer position) {
        if (resumed) {
            setCurrentChannel(channel);
            // Must run before the visibility check below, since showChannelFragment is what sets
            // filterHidden.
            showChannelFragment(channel);

            // Creates and attaches the filter fragment on first use, so the calls below find a
            // fragment.
            FilterFragment filterFragment = getFilterFragment();
            if (filterHidden) {
                filterFragment.getRootView().setVisibility(View.GONE);
            } else {
                filterFragment.getRootView().setVisibility(View.VISIBLE);
            }

            filterFragment.setChannel(channel);
        }
    }

    /**
     * Commits a new fragment instance each time, replacing whatever the deals container held. One
     * channel hides the filter; the other listed channels show it.
     */
    private void showChannelFragment(ChannelEnum channel) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        switch (channel) {
            case RFCard:
                fragmentManager.beginTransaction().replace(R.id.deals_container, RFCardsFragment.newInstance()).commit();
                filterHidden = false;
                break;
            case InStore:
            case Delivery:
            case Travel:
            case Spa:
                fragmentManager.beginTransaction().replace(R.id.deals_container, ProductsFragment.newInstance()).commit();
                filterHidden = false;
                break;
            case FamilyMart:
                fragmentManager.beginTransaction().replace(R.id.deals_container, FamilyMartFragment.newInstance()).commit();
                filterHidden = true;
                break;
            case Coupon:
                fragmentManager.beginTransaction().replace(R.id.deals_container, CouponsFragment.newInstance()).commit();
                filterHidden = false;
                break;
        }
    }

    private FilterFragment getFilterFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FilterFragment filterFragment = (FilterFragment) fragmentManager.findFragmentById(R.id.filter_container);
        if (filterFragment == null) {
            filterFragment = FilterFragment.newInstance();
            fragmentManager.beginTransaction().add(R.id.filter_container, filterFragment).commit();
        }
        // Runs the queued add at once, so the caller can use the fragment right away and a second
        // call finds it instead of adding another.
        fragmentManager.executePendingTransactions();

        return filterFragment;
    }

    private void restoreChannel(Bundle savedInstanceState) {
        // Saved state wins over the intent extra, so a recreated activity keeps the channel last
        // chosen. If neither source has a channel, the stored one is left unchanged.
        if (savedInstanceState != null && savedInstanceState.getSerializable("ChannelState") != null) {
            ChannelEnum channel = (ChannelEnum) savedInstanceState.getSerializable("ChannelState");
            setCurrentChannel(channel);
        } else {

            if (getIntent() != null && getIntent().hasExtra("Channel")) {
                Bundle bundle = getIntent().getExtras();
                ChannelEnum channel = (ChannelEnum) bundle.getSerializable("Channel");
                setCurrentChannel(channel);
            }
        }
    }

    private void initNoop() {
    }

    private void setupActionBar(Bundle savedInstanceState) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        actionBar.setDisplayShowTitleEnabled(false);
        // List navigation puts the channel spinner where the title would be, which is why the
        // title is turned off above.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        SpinnerAdapter spinnerAdapter = new ChannelAdapter(this);
        actionBar.setListNavigationCallbacks(spinnerAdapter, new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                boolean result = true;

                // Positions 0 and 5 return false and switch nothing; every other position is
                // mapped to a channel through ChannelEnum.getChannelEnumByPosition.
                if (itemPosition == 0 || itemPosition ==5){
                    result = false;
                }else {
                    ChannelEnum channel = ChannelEnum.getChannelEnumByPosition(itemPosition);
                    switchChannel(channel, null);
                    // Sends the channel-switch analytics event labelled with the channel's name.
                    // It is sent even when switchChannel skipped the switch because the activity
                    // was not resumed.
                    AnalyticsTracker.sendEventWithParam("好康檔次", "切換頻道", "label", channel.getName());
                }

                return result;
            }
        });
        // Selects the stored channel's spinner entry, which can fire the listener above and so the
        // first switchChannel.
        actionBar.setSelectedNavigationItem(getCurrentChannel().getPosition());
    }

    @Override
    public void refreshNavigationList() {
        getSupportFragmentManager().beginTransaction().replace(R.id.deals_container, new CouponsMapFragment()).commit();
        FilterFragment filterFragment = (FilterFragment) getSupportFragmentManager().findFragmentById(R.id.filter_container);
        filterFragment.hideFilters();
    }

    @Override
    public void showCoupons() {
        // Goes back from the coupon map to the list by running the full channel switch, which
        // builds a new CouponsFragment and shows the filter again.
        switchChannel(ChannelEnum.Coupon, null);
    }

    @Override
    public void showRFCardMap() {
        // Replaces the RFCard list with a map without changing the channel, so later filter
        // changes reach it through applyFilters' RFCardsMapFragment branch.
        RFCardsMapFragment mapFragment = new RFCardsMapFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.deals_container, mapFragment).commit();

        FilterFragment filterFragment = (FilterFragment) getSupportFragmentManager().findFragmentById(R.id.filter_container);
        filterFragment.hideFilters();
    }

    @Override
    public void showRFCards() {
        switchChannel(ChannelEnum.RFCard, null);
    }

    @Override
    public void openProduct(UUID orderGuid) {
        Intent intent = new Intent(this, ProductActivity.class);
        // The deal id goes to ProductActivity as a string extra named "bid".
        intent.putExtra("bid", orderGuid.toString());
        startActivity(intent);
    }

    @Override
    public void openProductOrExplanation(UUID orderGuid, Boolean showExplanation) {
        // The Boolean is unboxed here, so it must not be null; true opens the explanation screen
        // without passing the id.
        if (showExplanation)
            startActivity(new Intent(this, ExplanationActivity.class));
        else {
            Intent intent = new Intent(this, ProductActivity.class);
            intent.putExtra("bid", orderGuid.toString());
            startActivity(intent);
        }
    }

    @Override
    public void openPokeball(DealErrorInfo info) {
        // PokeballUtility builds an intent from the error's action packages; when it returns null,
        // nothing is started.
        Intent intent = PokeballUtility.executeActionPacakageList(this, info.actionPackages);
        if (intent != null)
            startActivity(intent);
    }

    private ChannelEnum getCurrentChannel() {
        // Falls back to InStore when the singleton has no channel, so the switch in applyFilters,
        // setSelectedNavigationItem and the saved state never get null.
        ChannelEnum channel = FlyApp.getInstance().getCurrentChannel();
        /// current Channel may be null
        if (channel == null){channel =  ChannelEnum.InStore;}
        return channel;
    }

    private void setCurrentChannel(ChannelEnum channel) {
        FlyApp.getInstance().setCurrentChannel(channel);
    }
}
