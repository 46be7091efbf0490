/*
 * Looks up one order by its guid on the io scheduler and, on the main thread, either opens the
 * detail or shows an error on OrdersActivity. The OrderDetailDTO that comes back is converted to
 * OrdersUserOrder by writing it to JSON with Gson and reading it back. Fields therefore carry over
 * by their JSON names, and names with no match are skipped. The screen's progress dialog may be
 * null, so both showing and dismissing check it first.
 */
package com.cysario.fly.compatibility.order;

import android.app.Activity;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.order.model.OrderDetailDTO;
import com.google.gson.Gson;
import com.teldebex.e7plife.common.account.AccountLoginHelper;
import com.teldebex.e7plife.module.api.orders.OrdersUserOrder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Loads one order (with its coupons) for OrdersActivity through OrderService.getOrderDetail and
 * reads the answer into the older OrdersUserOrder form (same JSON names), then opens the detail.
 * Shows the progress dialog while loading and the error dialog when the load fails.
 */
class OrderDetailLoadTask {

    private final Activity activity;
    private final OrdersActivity screen;
    private final String orderGuid;

    OrderDetailLoadTask(Activity activity, OrdersActivity screen, AccountLoginHelper memberManager, String orderGuid) {
        this.activity = activity;
        this.screen = screen;
        this.orderGuid = orderGuid;
    }

    void execute() {
        // The screen may have no progress dialog, and then showing is skipped.
        if (screen.progressDialog != null) {
            screen.progressDialog.show();
        }
        ServiceRegistry.getInstance().orderService.getOrderDetail(orderGuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<OrderDetailDTO>>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<OrderDetailDTO>> response) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        // The dialog is closed before either branch, so it is gone whether the
                        // detail opens or an error is shown.
                        dismiss();
                        if (response.isSuccessful() && response.body() != null
                                && response.body().isResponseOK() && response.body().isDataValid()) {
                            OrdersUserOrder order;
                            try {
                                Gson gson = new Gson();
                                // The round trip matches by JSON name: a DTO field serialized as
                                // "x" fills the OrdersUserOrder field that reads "x", and anything
                                // unmatched keeps its default.
                                order = gson.fromJson(gson.toJson(response.body().getData()), OrdersUserOrder.class);
                            } catch (RuntimeException e) {
                                // A conversion failure is logged and shown as an error with no
                                // message, and the detail is not opened.
                                LogUtils.logException(e);
                                screen.showError(null);
                                return;
                            }
                            screen.openOrderDetail(order);
                        } else {
                            // The server's message is passed on when there is a body; otherwise
                            // showError gets null.
                            screen.showError(response.body() == null ? null : response.body().getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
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
