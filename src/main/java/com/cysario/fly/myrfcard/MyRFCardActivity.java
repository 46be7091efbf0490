/*
 * Shows the user's membership cards, or a promotion list when there are none, inside a navigation
 * activity with pull-to-refresh and a filter drawer. On each start, refreshNavigationList creates
 * a new presenter and loads page 0 for the last known location and city. The presenter then calls
 * onCardsLoaded, onLoginRequired or onLoadError. These callbacks decide whether a filter fragment
 * and a card-list fragment or a promotion fragment fill the containers, and whether the reconnect
 * panel shows. Because onResume uses the presenter, it depends on onStart having created it first.
 */
package com.cysario.fly.myrfcard;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cysario.fly.NavigationActivity;
import com.cysario.fly.NavigationEnum;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AppInfo;
import com.cysario.fly.app.utility.LocationUtility;
import com.cysario.fly.deal.filter.FilterCallback;
import com.cysario.fly.login.LoginNewActivity;
import com.cysario.fly.myrfcard.model.MemberShipCardlistDTO;
import com.cysario.fly.myrfcard.model.MemberShipCardlistDTO.PromoGroupList;
import com.cysario.fly.myrfcard.model.MyRFCardListener;
import com.cysario.fly.myrfcard.model.MyRFCardPresenter;
import com.cysario.fly.myrfcard.model.MyRFCardPresenterImpl;
import com.teldebex.e7plife.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class MyRFCardActivity extends NavigationActivity implements
        FilterCallback, MyRFCardListener,
        OnRefreshListener {

    public static String MEMBER_SHIP_CARD_LIST_KEY = "MemberShipCardList";
    public static String RFCARD_LOGIN_STATE_KEY = "Rfcard_Login_state";
    /**
     * Static, so the login screen is opened at most once per process. Later login-required results
     * show the promotions as logged out instead.
     */
    private static boolean showLoginPrompt = true;
    private MyRFCardPresenter presenter;
    private MemberShipCardlistDTO cardListDto;
    PullToRefreshLayout refreshLayout;
    private boolean hasFilter = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myrfcard_activity);
        setupActionBar();
        setCurrentNavigation(NavigationEnum.RfCard);

        // hide the device menu key flag so the overflow menu is shown
        try {
            // Reflection sets the private static sHasPermanentMenuKey field to false. Any failure,
            // such as the field not existing, is printed and otherwise ignored.
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshNavigationList();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The listener is dropped before state is saved and added again in onResume, so no
        // callbacks reach the activity in between.
        presenter.removeListener(this);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        presenter.addListener(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        presenter.removeListener(this);
        super.onDestroy();
    }

    private void setupActionBar() {
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle("我的熟客卡");
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
    }


    private void updateFilterFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment filterFragment = fm
                .findFragmentById(R.id.filter_and_sequence_container);

        // With a filter, a fresh filter fragment always replaces the old one; without, an existing
        // one is removed and an empty container is left alone.
        if (hasFilter) {
            fm.beginTransaction()
                    .replace(R.id.filter_and_sequence_container,
                            new MyRFCardFilterFragment()).commit();
        } else if (filterFragment != null) {
            fm.beginTransaction().remove(filterFragment).commit();
        }
    }

    private void showCardList(final MemberShipCardlistDTO cardlistDTO) {

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm
                .findFragmentById(R.id.rfcard_container);

        // An existing list fragment is updated in place to keep its view; otherwise a new one is
        // built from the whole DTO.
        if (fragment != null && fragment instanceof MyRFCardListFragment) {
            ((MyRFCardListFragment) fragment).setUserCards(cardlistDTO.getUserCardList());
        } else {
            fm.beginTransaction()
                    .replace(R.id.rfcard_container,
                            MyRFCardListFragment.newInstance(cardlistDTO))
                    .commit();
        }
    }

    private void showPromoList(final MemberShipCardlistDTO cardListDTO,
                               boolean isLoggedIn) {

        ArrayList<PromoGroupList> promoGroups = cardListDTO
                .getPromoGroupList();
        // With no promotion groups the container is left as it was.
        if (promoGroups == null || promoGroups.size() <= 0) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();

        MyRFCardProvideNewFragment cardNewFragment = MyRFCardProvideNewFragment
                .newInstance(isLoggedIn).withPromoGroups(promoGroups);

        fragmentTransaction.replace(R.id.rfcard_container, cardNewFragment)
                .commit();
    }

    public void refreshNavigationList() {

        refreshLayout = (PullToRefreshLayout) findView(R.id.refresh);
        ActionBarPullToRefresh.from(this).allChildrenArePullable()
                .listener(this).setup(refreshLayout);
        presenter = new MyRFCardPresenterImpl();
        presenter.addListener(this);

        refreshLayout.setRefreshing(true);
        Location location = LocationUtility.getLastLocation();
        // Page 0 is requested with the last known coordinates and the current city id.
        presenter.loadCardList(0,
                location.getLatitude(),
                location.getLongitude(),
                AppInfo.getCityId());
    }

    @Override
    public void onRefreshStarted(View view) {
        Location location = LocationUtility.getLastLocation();
        presenter.loadCardList(0,
                location.getLatitude(),
                location.getLongitude(),
                AppInfo.getCityId());
    }

    private void stopRefresh() {
        // Once a load finishes, the layout is also disabled, so pull-to-refresh no longer responds
        // after that.
        refreshLayout.setRefreshComplete();
        refreshLayout.setEnabled(false);
    }

    @Override
    public void applyFilters(boolean isOnlyLatest) {
        ((PullToRefreshLayout) findViewById(R.id.refresh))
                .setRefreshing(false);
        // Only the isOnlyLatest case closes the drawer.
        if (isOnlyLatest) {
            initDrawer();
        }
        MyRFCardFilterFragment rfCardFilterFragment = (MyRFCardFilterFragment) getSupportFragmentManager()
                .findFragmentById(R.id.filter_and_sequence_container);
        MyRFCardListFragment rfCardListFragment = (MyRFCardListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.rfcard_container);
        // Both fragments must already be attached, since the filtered list is copied straight from
        // the filter fragment into the list fragment.
        rfCardListFragment.setUserCards(rfCardFilterFragment.getCardList());
    }

    @Override
    public void showFilter(View sequenceFilterContainer) {
        DrawerLayout mDrawerLayout = (DrawerLayout) findView(R.id.drawer_layout);
        RelativeLayout rlayout = (RelativeLayout) findView(R.id.filter_drawer_container);
        // The drawer holds exactly one filter view: any previous content is cleared before the new
        // view is added and opened.
        rlayout.removeAllViews();
        rlayout.addView(sequenceFilterContainer);
        mDrawerLayout.openDrawer(rlayout);
    }

    @Override
    public void initDrawer() {
        RelativeLayout rlayout = (RelativeLayout) findView(R.id.filter_drawer_container);
        DrawerLayout mDrawerLayout = (DrawerLayout) findView(R.id.drawer_layout);
        mDrawerLayout.closeDrawer(rlayout);
    }

    @Override
    public void onCardsLoaded(MemberShipCardlistDTO cardList) {
        stopRefresh();
        setReconnectVisible(true);
        // An empty card list switches to promotions shown as logged in and removes the filter. Any
        // cards keep the filter and show the card list.
        if (cardList.getUserCardList().size() == 0) {
            hasFilter = false;
            updateFilterFragment();
            showPromoList(cardList, true);
        } else {
            hasFilter = true;
            updateFilterFragment();
            showCardList(cardList);
        }
    }

    @Override
    public void onLoginRequired(MemberShipCardlistDTO cardList) {
        stopRefresh();
        setReconnectVisible(true);
        if (showLoginPrompt) {
            showLoginPrompt = false;
            Intent login = new Intent(MyRFCardActivity.this,
                    LoginNewActivity.class);
            startActivity(login);

        } else {
            hasFilter = false;
            updateFilterFragment();
            showPromoList(cardList, false);
        }
    }

    @Override
    public void onLoadError() {
        FlyApp.showToast("無法取得列表");
        stopRefresh();
        setReconnectVisible(false);
    }

    public MemberShipCardlistDTO getCardList() {
        return cardListDto;
    }

    public void setCardList(MemberShipCardlistDTO cardListDto) {
        this.cardListDto = cardListDto;
    }

    /**
     * True hides the reconnect panel and false shows it. Every load result passes true except
     * onLoadError.
     */
    private void setReconnectVisible(Boolean isVisible) {
        RelativeLayout rlvReconnect = (RelativeLayout) findView(R.id.rlv_member_center_reconnect);
        Button button = (Button) findView(R.id.btn_member_center_reconnect);
        if (isVisible) {
            rlvReconnect.setVisibility(View.GONE);
        } else {
            rlvReconnect.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((Button) v).setOnClickListener(null);
                    onRefreshStarted(null);
                    refreshLayout.setRefreshing(true);
                }
            });
        }
    }
}
