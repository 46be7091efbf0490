/*
 * Shows one channel's products as swipeable pages in a ViewPager, with pull-to-refresh, a floating
 * button and map and search menu items that are shown or hidden by channel. Its state (channel,
 * filter, classification list and campaign data) lives in the arguments bundle, which newInstance
 * fills and the lifecycle methods read back. onActivityCreated creates the presenter, giving it
 * this fragment as its view, and starts the first load. Refresh, and a city change inside
 * applyFilter, call loadProducts again. Page changes are sent to analytics and reported to the
 * host.
 */
package com.cysario.fly.deal.channel;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.ChannelEnum;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.common.FilterSelections;
import com.cysario.fly.deal.channel.model.IHierarchicalNamedEntity;
import com.cysario.fly.deal.channel.widget.CustomSwipeToRefresh;
import com.cysario.fly.oldprojectcode.AlertDialogBuilder;
import com.cysario.fly.order.model.EmptyDTO;
import com.cysario.fly.search.SearchActivity;
import com.teldebex.e7plife.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductListFragment extends BaseFragment implements ProductListView,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Only a default: onCreate replaces it with the "channel" argument, and every channel check
	 * below reads this field.
	 */
	private ChannelEnum channel = ChannelEnum.InStore;

	private CustomSwipeToRefresh swipeRefresh;
	private ProgressDialog progressDialog;
	private ViewPager viewPager;
	private ProductListHost host;
	private FloatingActionButton floatingButton;
	private ProductListPagerAdapter adapter;

	/**
	 * Index of the page last seen by pageChangeListener, which compares each new page against it
	 * to pick the swipe direction before overwriting it.
	 */
	private int currentPage = 0;

	private ProductListPresenter presenter;

	/**
	 * The classification entry starts as an EmptyDTO so that getClassification returns null until
	 * updateClassification stores a real list.
	 */
	public static ProductListFragment newInstance(ChannelEnum channel, FilterSelections filter,
			int pageTheme, String campaignData) {
		ProductListFragment fragment = new ProductListFragment();
		fragment.setPageTheme(pageTheme);
		fragment.getArguments().putSerializable("channel", channel);
		fragment.getArguments().putSerializable("filter", filter);
		fragment.getArguments().putSerializable("classification", new EmptyDTO());	// placeholder until classifications are loaded
		fragment.getArguments().putSerializable("campaignData", campaignData);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reading the channel back from the arguments lets a recreated fragment keep it.
		channel = (ChannelEnum) getArguments().getSerializable("channel");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// host is set only when the activity implements ProductListHost.
		if (activity instanceof ProductListHost) {
			host = (ProductListHost) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			                 Bundle savedInstanceState)
	{
		try
		{
			LayoutInflater themedInflater = createThemedInflater(getActivity(), getPageTheme());
			View rootView = themedInflater.inflate(R.layout.channel_content_list_fragment, container, false);
			setRootView(rootView);

			floatingButton = (FloatingActionButton) findView(R.id.channel_floating_btn);
			setHasOptionsMenu(true);

			// The adapter must exist before updateClassification runs below, or a stored
			// classification list would not reach it.
			adapter = new ProductListPagerAdapter(getFragmentManager(), channel, getFilter());

			// These five channels hide the floating button; for every other channel the button is
			// shown, forwards clicks to the host and is handed to the adapter.
			if (channel.equals(ChannelEnum.FamilyMart) ||
					channel.equals(ChannelEnum.Immediate) ||
					channel.equals(ChannelEnum.ShinKongDelivery) ||
					channel.equals(ChannelEnum.Shin_kong) ||
					channel.equals(ChannelEnum.LastDay))
			{
				floatingButton.setVisibility(View.GONE);
			}
			else
			{
				floatingButton.setVisibility(View.VISIBLE);
				floatingButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						host.onFloatingClick();
					}
				});
				adapter.setFloatingButton(floatingButton);
			}
			// A list is reapplied only if one was stored earlier, for example when the view is
			// recreated; the placeholder gives null, which updateClassification ignores.
			updateClassification(getClassification());
			viewPager = (ViewPager) findView(R.id.viewPager);
			// While a finger is down or moving on the pager, pull-to-refresh is disabled so a
			// sideways drag is not taken as a refresh, and ACTION_UP enables it again; returning
			// false leaves the event to the pager.
			viewPager.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_MOVE:
							swipeRefresh.setEnabled(false);
							view.performClick();
							break;
						case MotionEvent.ACTION_UP:
							swipeRefresh.setEnabled(true);
							break;
						default:
							break;
					}

					return false;
				}
			});
			viewPager.a(pageChangeListener);

			viewPager.setAdapter(adapter);

			// Also creates progressDialog, which onDestroyView cancels.
			initSwipeRefresh();
			return rootView;
		}
		catch (Exception ex)
		{
			ErrorLogger.log(ex);
			// On any failure the error is logged and no view is returned.
			return null;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try
		{
			String campaignData = (String) getArguments().getSerializable("campaignData");					// App PV tracking
			AnalyticsTracker.sendAppViewWithData(channel.getTrackingChannelPV(), campaignData);

			// The presenter is created here, after the view exists; loadProducts, called from
			// onRefresh and applyFilter too, uses it.
			presenter = new ProductListPresenterImpl(this);
			loadProducts();
		}
		catch (Exception ex)
		{
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.product_action, menu);

		// The map item is hidden for these four channels.
		if (channel.equals(ChannelEnum.Delivery) ||
				channel.equals(ChannelEnum.FamilyMart) ||
				channel.equals(ChannelEnum.Shin_kong) ||
				channel.equals(ChannelEnum.ShinKongDelivery))
		{
			menu.findItem(R.id.action_deal_map).setVisible(false);
		}
		else
		{
			menu.findItem(R.id.action_deal_map).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Without coarse location, a dialog explains why, and confirming it requests
					// the permission with code 12, which onRequestPermissionsResult handles; with
					// the permission granted, the map opens at once.
					if (android.support.v4.content.b.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
					{
						showDialogWithListener(getString(R.string.permission_alert_title), getString(R.string.permission_location_description), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 12);
							}
						});
					}
					else
					{
						//數據追蹤:渠道地圖瀏覽
						AnalyticsTracker.sendEventNoParams(channel.getTrackingCat(),"地圖瀏覽");
						host.openMap();
					}

					return true;
				}
			});
		}


		// Search is hidden for these three channels; otherwise it opens SearchActivity with the
		// channel id under "searchChannel".
		if (channel.equals(ChannelEnum.Immediate) ||
				channel.equals(ChannelEnum.LastDay) ||
				channel.equals(ChannelEnum.FamilyMart))
		{
			menu.findItem(R.id.action_deal_search).setVisible(false);
		}
		else
		{
			menu.findItem(R.id.action_deal_search).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					AnalyticsTracker.sendEventNoParams(channel.getTrackingCat(),"點擊搜尋");
					Intent mIntent = new Intent(getActivity(), SearchActivity.class);
					mIntent.putExtra("searchChannel", channel.getId());
					startActivity(mIntent);
					return true;
				}
			});
		}
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// 12 is the request code used by the map item above.
		if (requestCode == 12)
		{
			// A denial where the system no longer shows a rationale means the user asked not to be
			// asked again, so the only way left is the settings screen.
			if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) &&
					grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED)
			{
				showDialog(getString(R.string.permission_alert_title), getString(R.string.permission_location_setting));
			}
			// A grant gives the same tracking and map opening as the already-granted path.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				//數據追蹤:渠道地圖瀏覽
				AnalyticsTracker.sendEventNoParams(channel.getTrackingCat(),"地圖瀏覽");
				host.openMap();
			}
		}
	}

	@Override
	public void onDestroyView() {
		try {
			// The dialog is cancelled and the presenter detached before the view goes away.
			if (progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			if (presenter != null) {
				presenter.detach();
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		super.onDestroyView();
	}

	@Override
	public void onRefresh()
	{
		try
		{
			// The spinner is stopped at once; the reload runs through the presenter and the
			// visible page is refreshed by the adapter.
			swipeRefresh.setRefreshing(false);
			loadProducts();
			adapter.refreshPage(viewPager.getCurrentItem());
		}
		catch (Exception ex)
		{
			ErrorLogger.log(ex);
		}
	}

	// ProductListView
	@Override
	public boolean isActive() {
		// The view counts as active only while the fragment is added to its activity.
		return isAdded();
	}

	
	@Override
	public void applyFilter(FilterSelections filter) 
	{
		try
		{
			//偵測在切地點狀況下, 若targetCity有變化時, 就要重新下載全部的列表
			boolean isCityChanged = false;

			//只有這兩個渠道需要做優惠地點是否有變動的檢查
			if (channel.equals(ChannelEnum.InStore) ||
					channel.equals(ChannelEnum.Immediate))
			{
				// The city is the first location id, -1 if there is none: old [3] and new [5]
				// counts as a change, while two empty lists give -1 and -1 and count as no change.
				FilterSelections oldFilter = getFilter();
				try {
					Integer oldFilterCity = StringUtils.getItemOrDefault(oldFilter.getLocationIds(), 0, true, -1);
					Integer newFilterCity = StringUtils.getItemOrDefault(filter.getLocationIds(), 0, true, -1);

					isCityChanged = !oldFilterCity.equals(newFilterCity);
				}
				catch (Exception ex)
				{
					ErrorLogger.log(ex);
				}
			}


			// The new filter is stored before loadProducts so that the reload reads the new city.
			setFilter(filter);

			//targetCity有變化時, 就要重新下載全部的列表
			if (isCityChanged)
			{
				loadProducts();
			}

			//重新過濾子頁面過濾條件
			int pageId = viewPager.getCurrentItem();
			// Only the visible page gets the new filter and is refreshed.
			adapter.applyFilter(filter, pageId);

			//重新刷新列表
			adapter.refreshPage(pageId);
		}
		catch (Exception ex)
		{
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void selectPage(int index) {
		try {
			// Moves the pager only if it is on another page, so selecting the current page does
			// nothing.
			if (viewPager.getCurrentItem() != index) {
				viewPager.setCurrentItem(index);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void updateClassification(List<? extends IHierarchicalNamedEntity> classifications) {
		try {
			// Null or empty lists are ignored and the stored list is kept; the cast needs an
			// ArrayList, and any other list type throws an exception that is logged.
			if (classifications != null) {
				if (classifications.size() > 0) {
					getArguments().putSerializable("classification", (ArrayList) classifications);
					if (adapter != null) {
						adapter.setClassification(classifications);
						adapter.notifyDataSetChanged();
					}
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	private ArrayList<IHierarchicalNamedEntity> getClassification() {
		Serializable obj = getArguments().getSerializable("classification");
		// Both the EmptyDTO placeholder and a missing entry give null.
		if (obj != null && !(obj instanceof EmptyDTO)) {
			return (ArrayList<IHierarchicalNamedEntity>) obj;
		} else {
			return null;
		}
	}

	private void loadProducts() {
		try {
			FilterSelections filterSelections = getFilter();
			// With no location id the presenter gets 0, while applyFilter uses -1 as its own
			// default.
			presenter.loadProducts(channel.getId(), StringUtils.getItemOrDefault(filterSelections.getLocationIds(), 0, true, 0));
		}
		catch (Exception ex)
		{
			ErrorLogger.log(ex);
		}
	}

	private FilterSelections getFilter() {
		return (FilterSelections) getArguments().getSerializable("filter");
	}

	public void setFilter(FilterSelections filter) {
		// A clone is stored rather than the caller's object.
		FilterSelections cloneFilter = (FilterSelections) filter.clone();
		getArguments().putSerializable("filter", cloneFilter);
	}

	private void initSwipeRefresh()
	{
		try
		{
			swipeRefresh = (CustomSwipeToRefresh)findView(R.id.products_refresh);

			swipeRefresh.setOnRefreshListener(this);
			// The spinner colours come from a resource array.
			swipeRefresh.setColorSchemeColors(getResources().getIntArray(R.array.refresh_loading_colors));

			progressDialog = AlertDialogBuilder.create(getActivity());
		}
		catch (Exception ex)
		{
			ErrorLogger.log(ex);
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(final int pageId) {
			try
			{
				// Example: going from page 1 to page 3 sends the left-to-right event with label
				// "3" and previous "1"; selecting the same page sends no event.
				if (pageId > currentPage)
				{
					String label =  String.valueOf(pageId);
					String dimension1 = "previous";
					String dimension2 = String.valueOf(currentPage);

					//數據追蹤:列表左滑到右
					AnalyticsTracker.sendEventWithPairs(channel.getTrackingCat(),"列表左滑到右", "label", label, dimension1, dimension2);
				}
				else if (pageId < currentPage)
				{
					String label =  String.valueOf(pageId);
					String dimension1 = "previous";
					String dimension2 = String.valueOf(currentPage);
					//數據追蹤:列表右滑到左
					AnalyticsTracker.sendEventWithPairs(channel.getTrackingCat(),"列表右滑到左", "label", label, dimension1, dimension2);
				}
			}
			catch (Exception ex)
			{
				ErrorLogger.log(ex);
			}

			try
			{
				// This looks up the page being left; if the adapter has no fragment for it, the
				// adapter's position is reset to 0.
				ProductListPagerFragment fragment = (ProductListPagerFragment) adapter.getFragment(currentPage);
				if (fragment == null) {
					adapter.setCurrentPosition(0);
				}

				// update the current page number
				currentPage = pageId;

				// The host gets the new index together with the adapter's name for that page.
				host.onPageChanged(pageId, adapter.getItemName(pageId));

			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
	};

	@Override
	public void refreshPages() {
		// All page refreshing is left to the adapter.
		adapter.refresh();
	}

}
