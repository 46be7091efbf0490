/*
 * Shows a product list under a header view and reloads it when a new filter arrives or the user
 * pulls to refresh. DealListLoader reports list results through showDeals or onLoadFailed, and
 * DealListHeader reports through onLoadFinished or onDataChanged. DealLoadState records both
 * halves, and finishRefresh stops the pull-to-refresh indicator only once both are done. The menu
 * switches the stored list display mode, and the current adapter is told about the change. The
 * host activity receives product clicks and error events.
 */
package com.cysario.fly.deal.product;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import com.cysario.fly.BaseActivity.InformationType;
import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.Config;
import com.cysario.fly.app.Config.ListDisplayMode;
import com.cysario.fly.deal.DealLoadState;
import com.cysario.fly.deal.ScrollToTopListener;
import com.cysario.fly.deal.filter.FilterSelections;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.dealheader.DealListHeader;
import com.cysario.fly.dealheader.DealListListener;
import com.cysario.fly.data.model.DealErrorInfo;
import com.teldebex.e7plife.R;

import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ProductsFragment extends BaseFragment implements DealListListener, ProductListCallback, OnRefreshListener {

	/**
	 * Created in onCreateView and set to null in onDestroyView, so loads can only be started while
	 * the view exists.
	 */
	private DealListLoader dealList;
	DealListHeader header;
	private FilterSelections filterSelections;
	/**
	 * Records whether the list half and the header half of a load have reported; the refresh
	 * indicator is stopped only when isCompleted() is true.
	 */
	DealLoadState dealState;
	/**
	 * Set by applyFilter and cleared by showDeals or onLoadFailed; while it is set, the display
	 * mode menu items do nothing.
	 */
	boolean loading;
	DealSelectionListener listener;
	MenuItem lineMenuItem;
	MenuItem gridMenuItem;

	public static ProductsFragment newInstance() {
		return new ProductsFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement DealSelectionListener, or this cast throws
		// ClassCastException.
		listener = (DealSelectionListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.products_fragment, container, false);
		setRootView(v);
		setHasOptionsMenu(true);

		// setupListeners and addHeader look up R.id.lvDeals in the root view set above, and
		// setupRefresh creates dealState, which applyFilter and every load callback need.
		dealList = new DealListLoader("好康列表", this);
		dealList.addListener(this);
		setupListeners();
		addHeader(inflater);
		setupRefresh();
		return v;

	}

	@Override
	public void onResume() {
		super.onResume();
		header.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		header.pause();
	}

	@Override
	public void onDestroyView() {
		// A running refresh indicator is stopped first, then both listener registrations are
		// dropped so that late loader or header callbacks no longer reach this fragment.
		PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findView(R.id.products_refresh);
		if (pullToRefreshLayout.isRefreshing()) {
			pullToRefreshLayout.setRefreshComplete();
		}
		dealList.removeListener(this);
		header.removeListener(this);
		dealList = null;
		header = null;
		ListView listView = (ListView) findView(R.id.lvDeals);
		if (listView != null) {
			// The current adapter is released after the view is gone; a list with no adapter yet
			// is skipped.
			DealListAdapter adapter = getDealAdapter(listView);
			if (adapter != null) {
				adapter.release();
			}
		}
		super.onDestroyView();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.product_action, menu);
		lineMenuItem = menu.findItem(R.id.action_deal_line);
		gridMenuItem = menu.findItem(R.id.action_deal_grid);
		lineMenuItem.setOnMenuItemClickListener(menuItemClickListener);
		gridMenuItem.setOnMenuItemClickListener(menuItemClickListener);
		// In Small mode only the grid item is shown, and tapping it switches to Large; in Large
		// mode only the line item is shown, and tapping it switches to Small.
		if (Config.getListDisplayMode() == ListDisplayMode.Small) {
			gridMenuItem.setVisible(true);
			lineMenuItem.setVisible(false);
		} else {
			gridMenuItem.setVisible(false);
			lineMenuItem.setVisible(true);
		}
	}

	MenuItem.OnMenuItemClickListener menuItemClickListener = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Taps during a load are consumed, since true is still returned, but change nothing.
			if (!loading) {
				switch (item.getItemId()) {
					case R.id.action_deal_grid: {
						gridMenuItem.setVisible(false);
						lineMenuItem.setVisible(true);
						Config.setListDisplayMode(ListDisplayMode.Large);
						break;
					}
					case R.id.action_deal_line: {
						lineMenuItem.setVisible(false);
						gridMenuItem.setVisible(true);
						Config.setListDisplayMode(ListDisplayMode.Small);
						break;
					}
				}

				ListView listView = (ListView) findView(R.id.lvDeals);
				// The first visible position is kept across the mode change: position 5 is
				// restored as 6, while 0 stays 0.
				int index = listView.getFirstVisiblePosition();
				DealListAdapter adapter = getDealAdapter(listView);
				if (adapter != null) {
					adapter.onDisplayModeChanged();
					listView.setSelection(index != 0 ? index + 1 : index);
				}
			}
			return true;
		}
	};

	private void setupListeners() {
		final ListView listView = (ListView) findView(R.id.lvDeals);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// parent.getAdapter() is the header wrapper, so the position counts the header row
				// and getItem maps it to the matching product.
				ProductDTO selected = (ProductDTO) parent.getAdapter().getItem(position);
				listener.openProduct(selected.getId());
			}
		});

		final ImageButton to_top_button = (ImageButton) findView(R.id.top);
		to_top_button.setOnClickListener(new View.OnClickListener() {
			ListView listView = (ListView) findView(R.id.lvDeals);

			@Override
			public void onClick(View v) {
				listView.setSelection(0);
			}
		});
		listView.setOnScrollListener(new ScrollToTopListener(to_top_button));
	}

	public void applyFilter(FilterSelections filter) {
		// A load starts only for the first filter or for one that differs by equals(); applying an
		// equal filter again does nothing.
		if (this.filterSelections == null || !this.filterSelections.equals(filter)) {
			dealState.start();
			PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findView(R.id.products_refresh);
			pullToRefreshLayout.setRefreshing(true);
			loading = true;
			this.filterSelections = new FilterSelections(filter);
			dealList.load(this.filterSelections, false);
			// A filter change reloads only the list, so the header half is marked done at once and
			// completion waits on showDeals or onLoadFailed alone.
			dealState.setHeaderLoaded();
		}
	}

	private DealListAdapter getDealAdapter(ListView list) {
		// A null list is rejected, and a list without an adapter gives null. Once a header view is
		// added, ListView wraps the adapter, so the DealListAdapter is taken from the wrapper.
		if (list == null) {
			throw new RuntimeException();
		}
		DealListAdapter adapter = null;
		if (list.getAdapter() != null) {
			adapter = (DealListAdapter) ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter();
		}
		return adapter;
	}

	@Override
	public void showDeals(List<ProductDTO> products) {
		// Results that arrive while the fragment is not visible are dropped, which leaves
		// dealState and loading unchanged.
		if (isVisible()) {
			ListDisplayMode displayMode = Config.getListDisplayMode();
			ListView listView = (ListView) findView(R.id.lvDeals);
			if (listView != null) {
				DealListAdapter oldAdapter = getDealAdapter(listView);
				// The new adapter is installed before the old one is released, and an empty
				// product list switches to the empty view.
				listView.setAdapter(new DealListAdapter(getActivity(), displayMode, products));
				showEmptyView(products.size() == 0);
				if (oldAdapter != null) {
					oldAdapter.release();
				}
			}
			dealState.setListLoaded();
			if (dealState.isCompleted()) {
				finishRefresh();
			}
			loading = false;
			hideInformation(InformationType.RpcFailed);
		}
	}

	@Override
	public void onLoadFailed() {
		if (isVisible()) {
			// On failure the list view stays shown instead of the empty view and the RpcFailed
			// notice appears; the next showDeals hides it.
			showEmptyView(false);
			showInformation(InformationType.RpcFailed);
			dealState.setListLoaded();
			if (dealState.isCompleted()) {
				finishRefresh();
			}
			loading = false;
		}
	}

	private void showEmptyView(boolean emptyView) {
		View emptyContent = findView(R.id.empty_view);
		View mainContent = findView(R.id.lvDeals);
		if (emptyContent != null && mainContent != null) {
			if (emptyView) {
				emptyContent.setVisibility(View.VISIBLE);
				mainContent.setVisibility(View.GONE);
			} else {
				emptyContent.setVisibility(View.GONE);
				mainContent.setVisibility(View.VISIBLE);
			}
		}
	}

	private void addHeader(LayoutInflater inflater) {
		ListView listView = (ListView) findView(R.id.lvDeals);
		header = new DealListHeader();
		// The header is added as not selectable, so taps on it do not reach the product click
		// handler.
		listView.addHeaderView(header.createView(inflater, listView), null, false);
		header.addListener(this);
	}

	@Override
	public void onLoadFinished() {
		if (isVisible()) {
			dealState.setHeaderLoaded();
			if (dealState.isCompleted()) {
				finishRefresh();
			}
		}
	}

	@Override
	public void onDataChanged() {
		// Does the same work as onLoadFinished but without the visibility check.
		dealState.setHeaderLoaded();
		if (dealState.isCompleted()) {
			finishRefresh();
		}
	}

	@Override
	public void forwardEvent(DealErrorInfo errorInfo) {
		if (listener != null) {
			listener.openPokeball(errorInfo);
		}
	}

	private void setupRefresh() {
		PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findView(R.id.products_refresh);
		ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(this).setup(pullToRefreshLayout);
		dealState = new DealLoadState();
		loading = false;
	}

	@Override
	public void onRefreshStarted(View view) {
		dealState.start();
		// Before any filter has been applied there is no list to reload, so the list half is
		// marked done and only the header refreshes.
		if (filterSelections == null) {
			dealState.setListLoaded();
		} else {
			dealList.load(filterSelections, true);
		}
		header.refresh();
	}

	// Ends the pull-to-refresh once both the list and the header have loaded
	private void finishRefresh() {
		((PullToRefreshLayout) findView(R.id.products_refresh)).setRefreshComplete();
		// Clears the load state after the indicator stops; applyFilter and onRefreshStarted call
		// start() again before the next load.
		dealState.reset();
	}
}
