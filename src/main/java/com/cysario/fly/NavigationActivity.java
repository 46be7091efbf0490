/*
 * Base activity for screens with a left navigation drawer. onPostCreate finds the drawer ListView,
 * gives it a NavigationAdapter built from currentNavigation and a click listener, then sets up the
 * DrawerLayout locks and the ActionBarDrawerToggle. onResume, and onActivityResult with request
 * code 0, rebuild the adapter so it matches currentNavigation again. A click closes the drawer and
 * starts the chosen screen's activity unless it is the current one. The home button toggles the
 * drawer and closes any right drawer first.
 */
package com.cysario.fly;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.cysario.fly.app.utility.AppLog;
import com.cysario.fly.home.HomeActivity;
import com.cysario.fly.membercenter.MemberCenterActivity;
import com.cysario.fly.membercenter.OtherInfoActivity;
import com.cysario.fly.message.MessageCenterActivity;
import com.cysario.fly.myrfcard.MyRFCardActivity;
import com.teldebex.e7plife.R;

/**
 * 主要管理畫面navigation api封裝
 * 
 */
public class NavigationActivity extends BaseActivity {
	/**
	 * Stays None until a subclass calls setCurrentNavigation; navigateTo compares against it so
	 * that choosing the current screen opens nothing.
	 */
	NavigationEnum currentNavigation = NavigationEnum.None;
	private ActionBarDrawerToggle drawerToggle;
	private ListView navigationDrawerList;

	/**
	 * Runs after onCreate and onStart, so the layout set during onCreate is in place when the
	 * drawer views are looked up.
	 */
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		initNavigationList();
	}
	public ActionBarDrawerToggle getDrawerToggle() {
		return drawerToggle;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshNavigationList();
	}
	/**
	 * The list sees the new value only when the adapter is next rebuilt, in onPostCreate, onResume
	 * or onActivityResult with code 0.
	 */
	protected void setCurrentNavigation(NavigationEnum en) {
		this.currentNavigation = en;
	}

	public void initNavigationList() {
		navigationDrawerList = (ListView) findView(R.id.navigation_drawer);
		if (navigationDrawerList == null) {
			AppLog.log(this.getClass().getSimpleName()
					+ " is a NavigationActivity, but cannot find a ListView id of navigation_drawer!");
		} else {
			NavigationAdapter adapter = new NavigationAdapter(this, currentNavigation);
			navigationDrawerList.setAdapter(adapter);
			navigationDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					NavigationEnum nextActivity;
					// Item ids 0 to 4 map in this order to Home, RfCard, Message, MemberCenter and
					// Other; any other id gives None, which opens nothing.
					switch ((int) id) {
					case 0:
						nextActivity = NavigationEnum.Home;
						break;
					case 1:
						nextActivity = NavigationEnum.RfCard;
						break;
					case 2:
						nextActivity = NavigationEnum.Message;
						break;
					case 3:
						nextActivity = NavigationEnum.MemberCenter;
						break;
					case 4:
						nextActivity = NavigationEnum.Other;
						break;
					default:
						nextActivity = NavigationEnum.None;
						break;
					}
					navigateTo(nextActivity);
				}
			});
			// The drawer is set up only when the list exists, so otherwise drawerToggle stays
			// null, which onConfigurationChanged checks for.
			initDrawer();
		}
	}

	private void initDrawer() {
		final DrawerLayout drawerLayout = (DrawerLayout) findView(R.id.drawer_layout);
		// disable drag feature
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		// After all edges are locked, only the left drawer is unlocked, so the right drawer cannot
		// be dragged open.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
		// init drawer
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				R.string.drawer_open, R.string.drawer_close) {

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// Locks the right drawer again once it is closed, so it cannot be swiped back
				// open.
				if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
					drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Unlocks the right drawer while it is open, so it can be swiped shut.
				if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
					drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
				}
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				// Raises the moving drawer above its siblings and lays the layout out again, so
				// the drawer draws on top while it slides.
				drawerLayout.bringChildToFront(drawerView);
				drawerLayout.requestLayout();

			}
		};
		// Makes the indicator match the drawer's current open or closed state before the toggle is
		// attached as the listener.
		this.drawerToggle.syncState();
		this.drawerToggle.setDrawerIndicatorEnabled(true);
		drawerLayout.setDrawerListener(this.drawerToggle);
	}

	/**
	 * The drawer is closed on every click, even when nothing opens, for example when n is None or
	 * equals currentNavigation.
	 */
	private void navigateTo(NavigationEnum n) {
		((DrawerLayout) findView(R.id.drawer_layout)).closeDrawer((ListView) findView(R.id.navigation_drawer));

		if (currentNavigation != n) {
			switch (n) {
			case Home:
				openActivity(HomeActivity.class);
				break;
			case RfCard:
				openActivity(MyRFCardActivity.class);
				break;
			case MemberCenter:
				openActivity(MemberCenterActivity.class);
				break;
			case Other:
				openActivity(OtherInfoActivity.class);
				break;
			case Message:
				openActivity(MessageCenterActivity.class);
				break;
			default:
				break;
			}
		}
	}

	private void refreshNavigationList() {
		if (navigationDrawerList == null) {
			return;
		}
		NavigationAdapter adapter = new NavigationAdapter(this, currentNavigation);
		navigationDrawerList.setAdapter(adapter);
	}
	/**
	 * Starts a new activity on top of this one; this one is not finished.
	 */
	private void openActivity(Class<?> targetClass) {
		Intent intent = new Intent();

		intent.setClass(getApplicationContext(), targetClass);
		startActivity(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (drawerToggle != null) {
			drawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true only when both drawer views are found; otherwise the event falls through to
		// the superclass.
		if (item.getItemId() == android.R.id.home) {
			DrawerLayout drawerLayout = (DrawerLayout) findView(R.id.drawer_layout);
			ListView drawerList = ((ListView) findView(R.id.navigation_drawer));
			if (drawerLayout != null && drawerList != null) {
				if (drawerLayout.isDrawerOpen(drawerList)) {
					drawerLayout.closeDrawer(drawerList);
				} else {
					if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
						drawerLayout.closeDrawer(Gravity.RIGHT);
					}
					drawerLayout.openDrawer(drawerList);
				}
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 0){
			NavigationAdapter adapter = new NavigationAdapter(this, currentNavigation);
			navigationDrawerList.setAdapter(adapter);
		}
	}
}
