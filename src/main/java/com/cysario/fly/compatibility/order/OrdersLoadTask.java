/*
 * Requests the orders of one filter type on the io scheduler and updates OrdersActivity on the
 * main thread. A good answer replaces screen.orders and rebuilds the adapter; any other answer
 * shows the error dialog. The filter and the latest-only flag are fixed at construction, so a
 * different query needs a new task.
 */
package com.cysario.fly.compatibility.order;

import android.app.Activity;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.order.model.OrderEnums.OrderFilterType;
import com.teldebex.e7plife.common.account.AccountLoginHelper;
import com.teldebex.e7plife.module.api.orders.OrdersListItem;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Loads OrdersActivity's list of orders of one filter type through
 * OrderService.getCouponListByCountType, then shows them. Shows the progress dialog while loading
 * and the error dialog when the load fails.
 */
class OrdersLoadTask {

    private final Activity activity;
    private final OrdersActivity screen;
    private final OrderFilterType filterType;
    /**
     * Sent as the text "true" or "false" through String.valueOf.
     */
    private final boolean latestOnly;

    OrdersLoadTask(Activity activity, OrdersActivity screen, AccountLoginHelper memberManager,
                   OrderFilterType filterType, boolean latestOnly) {
        this.activity = activity;
        this.screen = screen;
        this.filterType = filterType;
        this.latestOnly = latestOnly;
    }

    void execute() {
        if (screen.progressDialog != null) {
            screen.progressDialog.show();
        }
        // Both fields are sent as strings: the filter type's getValue number as decimal text, and
        // the flag as "true" or "false".
        ServiceRegistry.getInstance().orderService
                .getCouponListByCountType(String.valueOf(filterType.getValue()), String.valueOf(latestOnly))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<List<OrdersListItem>>>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<List<OrdersListItem>>> response) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        dismiss();
                        if (response.isSuccessful() && response.body() != null
                                && response.body().isResponseOK() && response.body().isDataValid()) {
                            // The data is copied into a new list on the screen before setupAdapter
                            // builds the adapter from screen.orders.
                            screen.orders = new ArrayList<>(response.body().getData());
                            screen.setupAdapter();
                        } else {
                            // The server's message is passed on when there is a body; otherwise
                            // showError gets null.
                            screen.showError(response.body() == null ? null : response.body().getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error that arrives after the screen has closed is dropped.
                        if (!activity.isFinishing()) {
                            dismiss();
                            screen.showError(null);
                        }
                    }
                });
    }

    private void dismiss() {
        // Dismisses only a dialog that exists and is showing, so calling this twice, or with no
        // dialog, does nothing.
        if (screen.progressDialog != null && screen.progressDialog.isShowing()) {
            screen.progressDialog.dismiss();
        }
    }
}
