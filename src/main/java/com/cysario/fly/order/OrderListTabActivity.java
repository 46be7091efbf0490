/*
 * Hosts the order list in a toolbar screen with a fixed title. Each onStart sets up the toolbar
 * and swaps in an OrderListFragment built from the intent's view type and segment index. The
 * fragment instance is kept in a field, so later onStart calls reuse it instead of building a new
 * one. The field is cleared in initContent and onDestroy.
 */
package com.cysario.fly.order;

import android.app.ProgressDialog;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.utility.FragmentUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;

public class OrderListTabActivity extends FlyBaseToolbarActivity {
    private OrderListFragment orderListFragment = null;
    private ProgressDialog progressDialog;

    private void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    // region ResultListener
    @Override
    public void showProgressDialog(String msg, boolean cancelable) {

        try {
            // Closes any open wait dialog before making a new one, so at most one from this
            // activity is visible.
            hideProgressDialog();

            this.progressDialog = AlertDialogHelper.createProgressDialog(this);
            this.progressDialog.setCancelable(cancelable);
            if (progressDialog != null) {
                progressDialog.show();
            }
        } catch (Exception | Error ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void hideProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception | Error ex) {
            LogUtils.logException(ex);
        }
    }
    // endregion

    @Override
    public void initContent(ViewGroup root) {
        // Clearing the cached fragment here makes the next loadOrderList build a fresh one.
        this.orderListFragment = null;
    }

    @Override
    public void onDestroy() {
        orderListFragment = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            enableToolbar();
            setToolbarTitle("訂單");
            loadOrderList();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    public void enableToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void loadOrderList() {
        try {
            // Both extras default to 0 when absent. They take effect only when a new fragment is
            // built, since a cached fragment is reused as is.
            int viewType = this.getIntent().getIntExtra("OrderListActivity.type", 0);
            int segmentIndex = this.getIntent().getIntExtra("OrderListActivity.segment", 0);

            if (this.orderListFragment == null) {
                this.orderListFragment = OrderListFragment.newInstance(viewType, segmentIndex, this.getThemeResId());
            }
            // Runs on every onStart, even when the fragment was reused.
            FragmentUtils.replaceFragmentNoHistory(this, getContainerId(), orderListFragment);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }
}
