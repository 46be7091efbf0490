/*
 * Lists an event's products in large display mode, loading them through EventApiLoader as soon as
 * the fragment is created and showing a refresh spinner until the result arrives. Each result
 * replaces the list's adapter. Only the first result goes to the hosting activity through
 * EventActivityListener, which may close this screen and open a single product directly.
 * Pull-to-refresh clears the list and loads the same event again, and tapping a product opens
 * ProductActivity with its id.
 */
package com.cysario.fly.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.Config.ListDisplayMode;
import com.cysario.fly.deal.product.ProductListAdapter;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.deal.product.productcontent.ProductActivity;
import com.cysario.fly.event.model.EventApiLoader;
import com.cysario.fly.event.model.EventLoader;
import com.cysario.fly.event.model.EventProductsCallback;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class EventProductsFragment extends BaseFragment implements EventProductsCallback, SwipeRefreshLayout.OnRefreshListener {

	private boolean refreshing = false;
	private EventLoader loader;
	/**
	 * The event id passed to newInstance; the first load and every refresh use it.
	 */
	private int eventId;

	public static EventProductsFragment newInstance(int eventId) {
		EventProductsFragment fragment = new EventProductsFragment();
		Bundle args = new Bundle();
		args.putInt("arg_event_id", eventId);
		fragment.setArguments(args);

		return fragment;
	}
	
	EventActivityListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement EventActivityListener.
		listener = (EventActivityListener)activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		eventId = getArguments().getInt("arg_event_id");

		loader = new EventApiLoader(this);
		loader.setCallback(this);
		// The load starts in onCreate, before the view exists; initPullToRefresh turns the spinner
		// on to cover it.
		loader.loadProducts(eventId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.products_fragment, container, false);
		setRootView(v);
		initProductList();
		initPullToRefresh();

		return v;
	}

	private void initProductList() {

		// Final so the click listener can reach the list and read whichever adapter it holds at
		// tap time, including those set later by onSuccess and onRefresh.
		final ListView productList = (ListView) findView(R.id.lvDeals);

		ArrayList<ProductDTO> list = new ArrayList<ProductDTO>();

		ProductListAdapter adapter = new ProductListAdapter(getActivity(), getPageTheme(), ListDisplayMode.Large, list);
		productList.setAdapter(adapter);

		productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				ProductDTO item = (ProductDTO) productList.getAdapter().getItem(position);

				if (item != null) {

					Intent intent = new Intent(getActivity(), ProductActivity.class);
					// Uses the same "bid" extra that EventActivity uses for its single-product
					// jump.
					intent.putExtra("bid", item.getId().toString());
					startActivity(intent);

				}
			}
		});
	}

	private void initPullToRefresh() {

		SwipeRefreshLayout mPullToRefreshLayout = (SwipeRefreshLayout) findView(R.id.products_refresh);

		// Now set up the PTR Layout

		mPullToRefreshLayout.setOnRefreshListener(this);

		mPullToRefreshLayout.setRefreshing(true);
	}

	@Override
	public void onSuccess(List<ProductDTO> products) {
		
		SwipeRefreshLayout mPullToRefreshLayout = (SwipeRefreshLayout) findView(R.id.products_refresh);
        mPullToRefreshLayout.setRefreshing(false);
		
		// Checks isAdded, so results are used whenever the fragment is attached, visible or not.
		// The activity is told only on the first load, and a new adapter then replaces the current
		// one.
		if (isAdded()) {
			
			if (!refreshing) listener.onProductsLoaded(products);

			ProductListAdapter adapter = new ProductListAdapter(getActivity(), getPageTheme(), ListDisplayMode.Large, products);
			ListView list = ((ListView)findView(R.id.lvDeals));
			list.setAdapter(adapter);
		}

	}

	@Override
	public void onFailure() {
		SwipeRefreshLayout mPullToRefreshLayout = (SwipeRefreshLayout) findView(R.id.products_refresh);
        mPullToRefreshLayout.setRefreshing(false);
		
		if (isVisible()) {
		}
	}

	@Override
	public void onRefresh() {
				
		ProductListAdapter adapter = new ProductListAdapter(getActivity(), getPageTheme(), ListDisplayMode.Large, new ArrayList<ProductDTO>());
		ListView list = ((ListView)findView(R.id.lvDeals));
		list.setAdapter(adapter);
		// Never reset, so every later load refreshes the list without reaching the activity's
		// description or redirect logic.
		refreshing = true;
		loader.loadProducts(eventId);
	}
}
