/*
 * Shows the member orders of one sub-filter type in a toolbar screen. Each onStart reads the type
 * and title from the intent, then builds an OrderListPresenter that gets this activity as its view
 * and asks it to load. The presenter reports back through the OrderListView methods, which swap in
 * a MemberOrderListFragment or show an error dialog, and through the progress dialog methods. The
 * presenter is told to complete in onDestroy.
 */
package com.cysario.fly.order;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FragmentUtils;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.order.model.MemberOrderListItemDTO;

import java.util.ArrayList;
import java.util.List;

public class OrderListCouponGroupActivity extends FlyBaseToolbarActivity implements OrderListView {
    /**
     * Replaced with a new instance on each onStart; null until the first onStart gets past the
     * bundle reads.
     */
    private OrderListContract presenter;

    private ProgressDialog progressDialog;

    private void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    // region OrderListView
    @Override
    public void showOrderList(List<MemberOrderListItemDTO> couponList) {
        try {
            // The raw cast needs the list to be an ArrayList; any other list type throws here, and
            // the exception is logged with no fragment swapped in.
            MemberOrderListFragment fragment = MemberOrderListFragment.newInstance((ArrayList) couponList, this.getThemeResId());
            FragmentUtils.replaceFragmentNoHistory(this, getContainerId(), fragment);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void showMessage(int resId, int mode, String txt) {
        // resId is the HTTP status and mode the server's code, as OrderListPresenter passes them.
        showMessageDialog(FlyTextUtils.getErrorMessage(this, txt, resId, mode));
    }

    // endregion

    // region ResultListener
    @Override
    public void showProgressDialog(String msg, boolean cancelable) {
        try {
            // Dismisses any dialog still showing before creating a new one, so repeated calls
            // leave one visible dialog.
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (presenter != null) {
                presenter.onComplete();
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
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
        // Applies a fade each time the activity resumes.
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            enableToolbar();

            Bundle bundle = this.getIntent().getExtras();
            // getExtras returns null when the intent carries no extras; the resulting exception is
            // caught by the outer catch, so nothing loads and the title is not set.
            int subFilterType = bundle.getInt("OrderListCouponGroupActivity.type", 0);
            String title = bundle.getString("OrderListCouponGroupActivity.title", "");

            // Built on every onStart, so returning to this screen from another creates a fresh
            // presenter and reloads the list.
            this.presenter = new OrderListPresenter(this, ModelFactory.createOrderStatusModel());

            this.presenter.loadOrders(subFilterType, false);
            this.setToolbarTitle(title);
            // The nested try keeps an analytics failure from being logged as a load failure; the
            // load request and the title are already done by then.
            try {
                AnalyticsTracker.sendAppView(title);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    public void enableToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
