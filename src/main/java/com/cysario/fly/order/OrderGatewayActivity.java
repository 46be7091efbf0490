/*
 * Hosts the order screen and shows either an OrderGatewayFragment or an UnauthorizedFragment in
 * R.id.container, depending on whether MemberManager holds a member ticket. It serves as the
 * OrderNavigator for the fragment: a picked order group opens OrdersActivity, and an authorization
 * failure during loading swaps in the unauthorized view.
 */
package com.cysario.fly.order;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import com.cysario.fly.BaseActivity;
import com.cysario.fly.UnauthorizedFragment;
import com.cysario.fly.compatibility.order.OrdersActivity;
import com.cysario.fly.login.LoginNewActivity;
import com.cysario.fly.order.ordergateway.model.OrderGatewayDTO;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

public class OrderGatewayActivity extends BaseActivity implements OrderNavigator {

    /**
     * Static, so it is shared by all instances and survives activity recreation; once cleared,
     * later starts without a ticket show only the unauthorized fragment.
     */
    private static boolean loginPrompted = true;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_gateway_activity);
        
        setupActionBar();
    }
	
	@Override
	protected void onStart () {
		super.onStart();

        // Checked in onStart rather than onCreate, so returning from the login screen re-runs the
        // check and can swap in the orders fragment.
        if(MemberManager.getInstance().hasMemberTicket()) {
            showOrdersFragment();
        }
        else {
            showUnauthorizedFragment();

            // Open the login screen only once per process
            if (loginPrompted) {
                loginPrompted = false;
                startActivity(new Intent(this, LoginNewActivity.class));
            }
        }
	}

    private void setupActionBar() {
        // Up navigation enabled here is handled in onOptionsItemSelected by calling onBackPressed.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.orders);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }
	
	private void showUnauthorizedFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
        			   .replace(R.id.container, UnauthorizedFragment.newInstance("您需要一個帳號將購買的好康存放到訂單列表。"))
        			   .commit();
	}
	
	private void showOrdersFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment activeFragment = fragmentManager.findFragmentById(R.id.container);
		// Skips the replace when an OrderGatewayFragment is already shown, so each onStart does
		// not rebuild the list and trigger a fresh load.
		if (activeFragment == null || !(activeFragment instanceof OrderGatewayFragment)) {
			fragmentManager.beginTransaction()
	 		   .replace(R.id.container, new OrderGatewayFragment())
	 		   .commit();
		}		
	}

    @Override
    public void openOrders(OrderGatewayDTO orders, boolean latestOrder)
    {
        // A null group is ignored and nothing opens; otherwise the extras carry the group id under
        // "orders_count_type" and the toggle state under "arg_latest_order".
        if (orders != null) {
        	Intent intent = new Intent(this, OrdersActivity.class);
        	intent.putExtra("orders_count_type", orders.getId());
            intent.putExtra("arg_latest_order", latestOrder);
        	startActivity(intent);
        }
    }

	@Override
	public void onUnauthorized() {
		showUnauthorizedFragment();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    // Home is consumed here and the method returns true; any other item is left to the
	    // superclass.
	    switch(item.getItemId())
	    {
	    case android.R.id.home:
			onBackPressed();
	        break;
	    default:
	    	return super.onOptionsItemSelected(item);
	    }
	    return true;
	}

}
