/*
 * Fetches the member order list from the order service and hands the outcome to an OrderListView.
 * loadOrders maps the page number to a coupon type and starts an RxJava request that runs on the
 * io scheduler and reports on the main thread. Each request is kept in a shared
 * CompositeDisposable. onComplete disposes pending requests, drops the view and releases the
 * model.
 */
package com.cysario.fly.order;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.order.model.MemberOrderListItemDTO;
import com.cysario.fly.order.model.OrderListModel;

import java.util.List;

import retrofit2.Response;

public class OrderListPresenter implements OrderListContract{
    private OrderListModel model;
    private OrderListView view;
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public OrderListPresenter(OrderListView view, OrderListModel model) {

        try {
            this.view = view;
            this.model = model;
        }catch (Exception ex){
            LogUtils.logException(ex);
        }
    }

    @Override public void onComplete() {
        try {
            // Clearing before the view is nulled disposes in-flight requests, so their observers
            // receive no further callbacks that would reach the view.
            disposables.clear();
            this.view = null;
            if (this.model != null) {
                this.model.release();
            }
        }catch(Exception ex){
            LogUtils.logException(ex);
        }
    }

    @Override public void loadOrders(int pageEnum, boolean isService) {
        try {
            this.view.onResult("", false);
            // Page 3 requests coupon type 7; every other page requests type 0.
            if (pageEnum == 3) {
                pageEnum = 7;
            } else {
                pageEnum = 0;
            }
            requestOrders(pageEnum);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    private void requestOrders(int pponCouponsType) {
        disposables.add(ServiceRegistry.getInstance().orderService.getMemberOrders(String.valueOf(pponCouponsType))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<List<MemberOrderListItemDTO>>>>() {
                    @Override public void onSuccess(Response<WebApiCmdResponse<List<MemberOrderListItemDTO>>> response) {
                        // onCancel is called first, on both success and error, before any result
                        // or message is shown.
                        view.onCancel();

                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isResponseOK() && response.body().isDataValid()) {
                                view.showOrderList(response.body().getData());
                            } else {
                                // When the HTTP call succeeds but the body is not OK or its data
                                // is invalid, the server's own code and message are passed on.
                                view.showMessage(response.code(), response.body().getCode(), response.body().getMessage());
                            }
                        } else {
                            // A failed HTTP response, or one without a body, uses -1000 as the
                            // server code; onError also uses -1000, with -1 as the HTTP code.
                            view.showMessage(response.code(), -1000, response.message());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onCancel();
                        view.showMessage(-1, -1000, e.getMessage());
                    }
                }));
    }
}
