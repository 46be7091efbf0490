/*
 * Runs VoucherService calls on an io thread and delivers results on the main thread to whichever
 * views are attached. Every call goes through call(), which turns an HTTP error, a missing body, a
 * not-OK response or a thrown error into null. Each Answer therefore branches only on null. All
 * subscriptions are kept in one CompositeDisposable.
 */
package com.cysario.fly.deal.coupon;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.deal.filter.FilterSelections;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Presenter of the coupon list page and map: the sellers (VoucherService.getSellers, of the
 * filter's first classification or around a map point) and the recommended sellers. A failed
 * seller load shows the page's RpcFailed notice; a failed recommended load leaves the pager hidden.
 */
public class CouponsPresenterImpl implements CouponsPresenter {
    /**
     * cancel uses clear rather than dispose, so the presenter can still start new calls
     * afterwards.
     */
    private final CompositeDisposable calls = new CompositeDisposable();
    private SellersView sellersView;
    private RecommendedSellersView recommendedView;

    public CouponsPresenterImpl(SellersView view) {
        this.sellersView = view;
    }

    @Override
    public void setSellersView(SellersView view) {
        this.sellersView = view;
    }

    @Override
    public void setRecommendedSellersView(RecommendedSellersView view) {
        this.recommendedView = view;
    }

    @Override
    public void loadSellers(FilterSelections selections) {
        // Uses only the first classification id, or "" when there are no selections or no ids. For
        // example, ids [12, 30] give "12".
        String categoryId = selections == null || selections.getClassificationIds().isEmpty() ? "" : String.valueOf(selections.getClassificationIds().get(0));
        sellers(categoryId, "", "");
    }

    @Override
    public void loadSellersNear(String categoryId, LatLng center) {
        // Sends the map point's coordinates as strings together with the given category. center
        // must not be null.
        sellers(categoryId, String.valueOf(center.latitude), String.valueOf(center.longitude));
    }

    private void sellers(String categoryId, String latitude, String longitude) {
        // The loading state is shown before the call starts.
        if (sellersView != null) sellersView.onCouponsLoading();
        call(ServiceRegistry.getInstance().voucherService.getSellers("", categoryId, latitude, longitude), new Answer<List<SellerDTO>>() {
            @Override
            public void take(List<SellerDTO> sellers) {
                if (sellersView == null) return;
                // Null means failure. An empty list is still shown as a result with no sellers.
                if (sellers == null) sellersView.onLoadFailed();
                else sellersView.showSellers(sellers);
            }
        });
    }

    @Override
    public void loadRecommendedSellers() {
        call(ServiceRegistry.getInstance().voucherService.getRecommendedSellers(), new Answer<List<RecommendedSeller>>() {
            @Override
            public void take(List<RecommendedSeller> sellers) {
                // On failure nothing is called, so the recommended view is left as it was.
                if (recommendedView != null && sellers != null) recommendedView.showRecommendedSellers(sellers);
            }
        });
    }

    private interface Answer<T> {
        /** The answer's data, or null when the call failed. */
        void take(T data);
    }

    private <T> void call(Single<Response<WebServiceCmdResponse<T>>> single, final Answer<T> answer) {
        calls.add(single.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<T>>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<T>> response) {
                        // A successful response whose data is null also reaches the Answer as
                        // null.
                        answer.take(response.isSuccessful() && response.body() != null && response.body().isResponseOK()
                                ? response.body().getData() : null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        answer.take(null);
                    }
                }));
    }

    @Override
    public void cancel() {
        // Disposes the pending calls, so their answers never arrive.
        calls.clear();
    }

    @Override
    public void detachView(Object view) {
        // Compares by identity and clears only the matching view. An object that is neither view
        // changes nothing.
        if (view == sellersView) sellersView = null;
        if (view == recommendedView) recommendedView = null;
    }
}
