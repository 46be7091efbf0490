/*
 * Shows order groups in a pull-to-refresh list whose header holds a toggle. The toggle's state is
 * persisted under PREFS_ORDER_LATEST_ORDER and is passed to every loadOrders call and to
 * openOrders. onCreateView builds the list and creates an OrderLoader as presenter. It then asks
 * the presenter to load; results come back through onOrdersLoaded, onLoadFailed or onUnauthorized,
 * and item clicks go to the host activity as OrderNavigator.
 */
package com.cysario.fly.order;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.cysario.fly.BaseActivity;
import com.cysario.fly.BaseFragment;
import com.cysario.fly.order.ordergateway.OrderGatewayAdapter;
import com.cysario.fly.order.ordergateway.model.OrderGatewayDTO;
import com.teldebex.e7plife.R;

import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class OrderGatewayFragment extends BaseFragment implements OrderView, OnRefreshListener {

	OrderPresenter presenter;
	OrderNavigator navigator;
    ToggleButton latestToggle;
	PullToRefreshLayout pullToRefresh;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OrderNavigator; otherwise this cast throws
		// ClassCastException when the fragment attaches.
		navigator = (OrderNavigator) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parent = inflater.inflate(R.layout.order_gateway_fragment, container, false);
		setRootView(parent);
                
        final ListView listView = (ListView) findView(R.id.lvOrders);
        // Inflated against the list without attaching, so the header gets list layout params
        // before addHeaderView.
        View header = inflater.inflate(R.layout.order_gateway_header_latest_toggle, listView, false);
        latestToggle = (ToggleButton) header.findViewById(R.id.btn_toggle_latest_order);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to true when no value has been saved yet.
        latestToggle.setChecked(prefs.getBoolean("PREFS_ORDER_LATEST_ORDER", true));
        latestToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // apply writes in the background; the new value is used at once to reload, and the
                // spinner is shown for that reload.
                prefs.edit().putBoolean("PREFS_ORDER_LATEST_ORDER", b).apply();
                presenter.loadOrders(b);
                pullToRefresh.setRefreshing(true);
            }
        });

        // Added as non-selectable, so clicks never report the header. On older platform versions,
        // headers must be added before setAdapter.
        listView.addHeaderView(header, null, false);
		// An empty placeholder adapter; the resource id 0 is never inflated because it holds no
		// items.
		listView.setAdapter(new ArrayAdapter<OrderGatewayDTO>(getActivity(), 0));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions include the header, so the item is read through listView.getAdapter(),
				// the header-wrapping adapter, which maps position 1 to the first order.
				OrderGatewayDTO orders = (OrderGatewayDTO)listView.getAdapter().getItem(position);
                navigator.openOrders(orders, latestToggle.isChecked());
			}
		});
		
		presenter = new OrderLoader(this);
		presenter.setView(this);
        presenter.loadOrders(latestToggle.isChecked());

        pullToRefresh = (PullToRefreshLayout) parent.findViewById(R.id.product_content_progress);
		
		ActionBarPullToRefresh.from(getActivity())
		    .allChildrenArePullable()
		    .listener(this)
		    .setup(pullToRefresh);
		
		// Shows the spinner for the load started above; onOrdersLoaded or onLoadFailed clears it.
		pullToRefresh.setRefreshing(true);
		
		return parent;
	}

	@Override
	public void onOrdersLoaded(List<OrderGatewayDTO> orders) {
		// Results arriving while the fragment is not visible are dropped, leaving the list and
		// spinner untouched.
		if (isVisible()) {
			ListView listView = (ListView) findView(R.id.lvOrders);
			
			// An empty result restores the empty placeholder adapter.
			if (orders.size() > 0) {
				// Each load builds a fresh adapter rather than updating the current one.
				OrderGatewayAdapter adapter = new OrderGatewayAdapter(getActivity());
				adapter.setOrders(orders);
				listView.setAdapter(adapter);
			} else {
				listView.setAdapter(new ArrayAdapter<OrderGatewayDTO>(getActivity(), 0));
			}
			
			pullToRefresh.setRefreshComplete();
			// Clears any failure notice left by an earlier failed load.
			hideInformation(BaseActivity.InformationType.RpcFailed);
		}
	}

	@Override
	public void onLoadFailed() {
		if (isVisible()) {
			pullToRefresh.setRefreshComplete();
			showInformation(BaseActivity.InformationType.RpcFailed);
		}
	}

	@Override
	public void onUnauthorized() {
		// Forwards to the host activity, which replaces this fragment with the unauthorized view.
		navigator.onUnauthorized();
	}

	@Override
	public void onRefreshStarted(View view) {
		// The pull gesture has already shown the spinner, so this only reloads with the current
		// toggle state.
		presenter.loadOrders(latestToggle.isChecked());
	}
}
