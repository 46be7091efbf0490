/*
 * Hosts the order gateway screen and switches its single container between an order view and a
 * sign-in prompt, depending on whether MemberManager holds a member ticket. onStart checks the
 * ticket each time the activity becomes visible, so returning from the login screen signed in
 * swaps in OrderGatewayFragment. The fragment reports back through its Listener interface: a
 * tapped group opens OrderListTabActivity, and a failed login refresh puts the unauthorized view
 * back. The action bar is set up from initContent with a title and an up button that acts as back.
 */
package com.cysario.fly.order.ordergateway;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.UnauthorizedFragment;
import com.cysario.fly.member.login.LoginActivity;
import com.cysario.fly.order.OrderListTabActivity;
import com.cysario.fly.order.ordergateway.model.OrderGatewayDTO;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

public class OrderGatewayActivity extends FlyBaseToolbarActivity implements OrderGatewayFragment.Listener {

    /**
     * Static, so it outlives any one instance: if the login screen is closed without signing in, a
     * later onStart shows the unauthorized view again without reopening login.
     */
    private static boolean loginPrompted = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.sendAppView("訂單");
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.member_order);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like the back key rather than navigating to a parent activity.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies fade animations to the transition each time the activity resumes.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void showUnauthorizedFragment() {
        // A failed transaction, such as a commit after state has been saved, is logged instead of
        // crashing the screen.
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Fragment f = UnauthorizedFragment.newInstance(getString(R.string.order_gateway_unauthorize_msg));
            fragmentTransaction.replace(R.id.container, f);
            fragmentTransaction.commit();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

    }

    private void showOrderFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.container);
        // The container is replaced only when it does not already hold an order fragment, so each
        // onStart does not recreate it and restart its load.
        if (fragment == null || !(fragment instanceof OrderGatewayFragment)) {
            fragment = OrderGatewayFragment.newInstance(getThemeResId());
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.container, fragment);
            ft.commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (MemberManager.getInstance().hasMemberTicket()) {
            showOrderFragment();
        } else {
            showUnauthorizedFragment();
            // The login screen is opened automatically only once per process
            if (loginPrompted) {
                loginPrompted = false;
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
        }

    }

    @Override
    public void initContent(ViewGroup rootView) {
        setupActionBar();
    }

    @Override
    public void openOrderList(OrderGatewayDTO order, boolean hasLatestOrders) {
        // A null order is ignored. The list opens on the chosen group's tab, at its first segment:
        // the row's id is its OrderEnums.OrderFilterType, not a segment.
        if (order != null) {
            Intent intent = new Intent(this, OrderListTabActivity.class);
            intent.putExtra("OrderListActivity.type", order.getGroupType());
            intent.putExtra("OrderListActivity.segment", 0);
            startActivity(intent);
        }
    }

    @Override
    public void showUnauthorized() {
        // Called by the fragment when refreshing the login fails.
        showUnauthorizedFragment();
    }
}
