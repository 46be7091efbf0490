/*
 * Loads member orders for one tab and reports them back through OrderListTabView. It remembers the
 * current type and segment so retry, refresh and setSegment can reload with them. Every load goes
 * through loadOrders, which shows the loading state, maps the pair to a list type and starts a
 * network request whose subscription stays in disposables until onComplete clears it.
 */
package com.cysario.fly.order;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.order.model.MemberOrderListItemDTO;
import com.cysario.fly.order.model.OrderListModel;

import java.util.List;

import retrofit2.Response;

public class OrderListTabPresenterImpl implements OrderListTabPresenter {

    private OrderListTabView view;
    private OrderListModel session;

    private int filterType = 0;
    private int filterSegment = 0;

    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public OrderListTabPresenterImpl(OrderListTabView view, OrderListModel session){
        this.view = view;
        this.session = session;
    }

    /**
     * The request runs on the IO scheduler and its result is delivered on the Android main thread,
     * so the view callbacks run on the UI thread.
     */
    private void fetchOrders(int type){
        disposables.add(ServiceRegistry.getInstance().orderService.getMemberOrders(String.valueOf(type))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<List<MemberOrderListItemDTO>>>>() {

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<List<MemberOrderListItemDTO>>> response) {
                        // The loading state ends first in every outcome. A failed HTTP status or
                        // missing body reports error code -1000; a body that is not OK or holds
                        // invalid data reports the server's code and message; only otherwise are
                        // the orders shown.
                        view.onCancel();
                        if(!response.isSuccessful() || response.body()==null){
                            view.showError(response.code(), -1000, response.message());
                        }else if(!response.body().isResponseOK() || !response.body().isDataValid()){
                            view.showError(response.code(), response.body().getCode(), response.body().getMessage());
                        }else{
                            view.showOrders(response.body().getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport failure reports HTTP code -1 and error code -1000 and also
                        // offers the reload button, which the HTTP error branches do not.
                        view.onCancel();
                        view.showError(-1, -1000, e.getMessage());
                        view.showReload();
                    }
                }));
    }

    @Override
    public void setFilter(int type, int segment) {
        filterType = type;
        filterSegment = segment;
        loadOrders(type, segment);
    }

    @Override
    public void retry(){
        view.hideReload();
        loadOrders(filterType, filterSegment);
    }

    @Override
    public void openOrder(MemberOrderListItemDTO order) {
        view.openOrderDetail(order);
    }

    @Override
    public void onComplete() {
        // Clearing disposes pending requests so their callbacks no longer reach the view; the same
        // container can still accept new requests afterwards.
        disposables.clear();
        if(session!=null) {
            session.release();
        }
    }

    @Override
    public void refresh() {
        view.hideReload();
        loadOrders(filterType, filterSegment);
    }

    @Override
    public void setSegment(int segment) {
        // Keeps the current type, so switching segments stays within the same delivery or coupon
        // list.
        filterSegment = segment;
        loadOrders(filterType, segment);
    }

    @Override
    public void showInfoDialog() {
        Alert24hInfoDialogFragment dialog = new Alert24hInfoDialogFragment();
        view.showAlertDialog(dialog);
    }

    /**
     * Example: type 2 with segment 1 fetches list type 5; an unknown type, or a segment outside 0
     * to 2, leaves fetch_type at 0, which is still requested.
     */
    void loadOrders(int type, int segment){
        view.onResult("", false);
        int fetch_type = 0;

        // type 1 is delivery, type 2 is coupon; each segment maps to its own list type
        if(type == 1){
            switch (segment){
                case 0:
                    fetch_type = 1;
                    break;
                case 1:
                    fetch_type = 2;
                    break;
                case 2:
                    fetch_type = 3;
                    break;
            }
        }else if(type == 2){
            switch (segment) {
                case 0:
                    fetch_type = 4;
                    break;
                case 1:
                    fetch_type = 5;
                    break;
                case 2:
                    fetch_type = 6;
                    break;
            }
        }

        fetchOrders(fetch_type);
    }
}
