/*
 * Shows the member's orders for one filter type and opens the detail of a tapped order. onCreate
 * needs the orders_count_type extra; it maps that extra to an OrderFilterType and reads a
 * latest-only flag. loadViews starts an OrdersLoadTask once the login check passes. Tapping a row
 * stores the row's coupon name and starts an OrderDetailLoadTask for that order's guid.
 * openOrderDetail then starts OrderDetailActivity with the filter value, the detail and the stored
 * coupon name. setupAdapter binds whatever list is in orders, so orders must be set before it
 * runs.
 */
package com.cysario.fly.compatibility.order;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import com.cysario.fly.BaseActivity;
import com.cysario.fly.app.utility.AppLog;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.common.account.AccountLoginHelper;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.order.model.OrderEnums.OrderFilterType;
import com.teldebex.e7plife.module.api.orders.OrdersListItem;
import com.teldebex.e7plife.module.api.orders.OrdersUserOrder;

import java.util.ArrayList;

public class OrdersActivity extends BaseActivity
{
    private ListView listView;
    private OrdersAdapter adapter;

    private OrderFilterType filterType;
    private boolean latestOnly;

    AccountLoginHelper memberManager;
    ProgressDialog progressDialog;

    ArrayList<OrdersListItem> orders;
    /**
     * Coupon name of the most recently tapped row, set on tap and read later by openOrderDetail.
     */
    String couponName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_list);
        // Any exception during setup is only logged through AppLog; the activity stays open.
        try {
            if (getIntent().hasExtra("orders_count_type")) {
                // The extra's int is mapped through OrderFilterType.getKey, and -1 is the fallback
                // if the extra cannot be read as an int.
                filterType = OrderFilterType.getKey(getIntent().getIntExtra("orders_count_type", -1));
                // With no arg_latest_order extra, only the latest orders are requested.
                latestOnly = getIntent().getBooleanExtra("arg_latest_order", true);

                setupActionBar();
                loadViews();
            } else {
                finish();
            }
        } catch (Exception ex) {
            AppLog.log(ex);
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = super.getSupportActionBar();
        // The title comes from the filter type's toString, so a null filterType fails here and is
        // caught by onCreate.
        actionBar.setTitle(filterType.toString());
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public void loadViews() {
        listView = (ListView) findViewById(R.id.lv_orders_list);
        progressDialog = AlertDialogHelper.createProgressDialog(this);
        memberManager = new AccountLoginHelper(this);

        loadOrders(filterType, latestOnly);
    }

    public void setupAdapter() {
        adapter = new OrdersAdapter(this, orders, R.layout.listview_item_of_orders_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // position indexes orders, the same list given to the adapter, so the two must stay in
            // step.
            String orderGuid = orders.get(position).getOrderGuid();
            couponName = orders.get(position).getCouponName();
            loadOrderCoupons(orderGuid);
        }
    };

    private void loadOrders(OrderFilterType ft, boolean latestOnly) {
        switch (memberManager.getLoginStatus()) {
            // A member whose login status is NotYet is sent to login and no orders load; the same
            // check guards loadOrderCoupons.
            case NotYet: memberManager.startLogin(); break;
            default:
                (new OrdersLoadTask(OrdersActivity.this, this, memberManager, ft, latestOnly)).execute();
                break;
        }
    }

    private void loadOrderCoupons(String orderGuid) {
        switch (memberManager.getLoginStatus()) {
            case NotYet: memberManager.startLogin(); break;
            default:
                (new OrderDetailLoadTask(OrdersActivity.this, this, memberManager, orderGuid)).execute();
                break;
        }
    }

    void openOrderDetail(OrdersUserOrder orderDetail) {
        // A detail equal to a default-constructed OrdersUserOrder is treated as empty, and nothing
        // opens.
        if (!orderDetail.equals(new OrdersUserOrder())) {
            Intent detailIntent = new Intent(this, OrderDetailActivity.class);
            // Sends the filter's int value, the same form OrdersActivity reads from its own
            // orders_count_type extra.
            detailIntent.putExtra("orders_count_type", filterType.getValue());
            detailIntent.putExtra("orders_detail", orderDetail);
            detailIntent.putExtra("orders_coupon_name",couponName);
            startActivity(detailIntent);
        }
    }

    void showError(String message) {
        AlertDialogHelper adb = new AlertDialogHelper(this);
        // A null or empty message shows the generic error title with the network-connection text
        // instead.
        if (message == null || message.equals("")) {
            adb.setTitle2(getString(R.string.error)).setMessage(getString(R.string.error_network_connect));
        } else {
            adb.setMessage(message);
        }
        adb.setPositiveButton(this.getString(R.string.ok), com.teldebex.e7plife.core.DialogListenerFactory.create(this)).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bReturn;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home-up does the same as the back key.
                onBackPressed();
                bReturn = true;
                break;
            default:
                bReturn = super.onOptionsItemSelected(item);
                break;
        }
        return bReturn;
    }
}
