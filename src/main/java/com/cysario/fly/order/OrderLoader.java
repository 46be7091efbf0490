/*
 * Implements OrderPresenter. loadOrders sends the latestOrder flag as "true" or "false", waits for
 * the answer on the main thread, and tells the view one of three outcomes: unauthorized, a flat
 * list of orders, or failure. setView can replace the view or set it to null at any time. The view
 * is read when the answer arrives, so a view set after the request started is the one told.
 */
package com.cysario.fly.order;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.order.ordergateway.model.OrderGatewayDTO;
import com.cysario.fly.order.ordergateway.model.OrderGatewayResponse;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Loads the member's order groups (counts by group) through OrderService.getCouponCountByGrouping
 * and hands them to the view as one flat list, each item carrying its group's type.
 */
public class OrderLoader implements OrderPresenter {

    /**
     * May be null; answers that arrive then are dropped.
     */
    private OrderView view;

    public OrderLoader(OrderView view) {
        this.view = view;
    }

    @Override
    public void setView(OrderView view) {
        this.view = view;
    }

    @Override
    public void loadOrders(boolean latestOrder) {
        ServiceRegistry.getInstance().orderService
                .getCouponCountByGrouping(String.valueOf(latestOrder))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<List<OrderGatewayResponse>>>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<List<OrderGatewayResponse>>> response) {
                        // Checked at arrival, because the view may have been cleared while the
                        // request ran.
                        if (view == null) {
                            return;
                        }
                        // 2010: the server's "not logged in" answer (HTTP 401 likewise).
                        if (response.code() == 401 || (response.body() != null && response.body().getCode() == 2010)) {
                            // Unauthorized is checked before success, so a 401 or code 2010 never
                            // reaches onLoadFailed.
                            view.onUnauthorized();
                        } else if (response.isSuccessful() && response.body() != null
                                && response.body().isResponseOK() && response.body().isDataValid()) {
                            List<OrderGatewayDTO> orders = new ArrayList<>();
                            for (OrderGatewayResponse group : response.body().getData()) {
                                // A group with a null coupon list adds nothing and does not fail
                                // the load.
                                if (group.getCouponList() == null) {
                                    continue;
                                }
                                for (OrderGatewayDTO item : group.getCouponList()) {
                                    // The group's type is written into each item, and items keep
                                    // group order. Groups of 2 and 3 items give a list of five,
                                    // the first two tagged with the first group's type.
                                    item.setGroupType(group.getGroupType());
                                    orders.add(item);
                                }
                            }
                            // An empty list is still reported as loaded, not as a failure.
                            view.onOrdersLoaded(orders);
                        } else {
                            view.onLoadFailed();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            view.onLoadFailed();
                        }
                    }
                });
    }
}
