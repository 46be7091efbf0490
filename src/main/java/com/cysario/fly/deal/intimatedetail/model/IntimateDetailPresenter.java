/*
 * Fetches a card group for the detail page and reports the outcome to an attached
 * IntimateDetailView2. The expected order is attachView, then loadIntimate, then detachView when
 * the view goes away. detachView drops the view and also disposes the pending loads, and the
 * null-view checks drop any answer that arrives while no view is attached.
 */
package com.cysario.fly.deal.intimatedetail.model;

import com.cysario.fly.app.network.retrofit.RetrofitFactory;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** Loads a card group (the same answer the receive page reads) for IntimateDetailActivity. */
public class IntimateDetailPresenter {

    /**
     * Retrofit interface for the load call, which posts a form with the group id, a longitude and
     * a latitude.
     */
    interface GroupService {
        @FormUrlEncoded
        @POST("/api/pcp/GetCardGroupForReceive")
        Single<Response<WebApiCmdResponse<IntimateDTO>>> getGroup(@Field("groupId") int groupId,
                                                                  @Field("longitude") double longitude,
                                                                  @Field("latitude") double latitude);
    }

    /**
     * Holds every load in flight. clear disposes them but leaves the container usable, so loads
     * can start again after a later attachView.
     */
    private final CompositeDisposable requests = new CompositeDisposable();
    private IntimateDetailView2 view;

    public void attachView(IntimateDetailView2 view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
        requests.clear();
    }

    public void loadIntimate(int groupId, double longitude, double latitude) {
        requests.add(RetrofitFactory.createService(GroupService.class).getGroup(groupId, longitude, latitude)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebApiCmdResponse<IntimateDTO>>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<IntimateDTO>> r) {
                        if (view == null) return;
                        // A load counts as good only if every condition holds: HTTP success, a
                        // body, the server's OK flag and non-null data. Any miss, such as an OK
                        // flag with null data, is reported through onLoadFailed.
                        if (r.isSuccessful() && r.body() != null && r.body().isResponseOK() && r.body().getData() != null) {
                            view.onIntimateLoaded(r.body().getData());
                        } else {
                            view.onLoadFailed();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network and parsing errors end the same way as a rejected answer, so the
                        // view has a single failure path.
                        if (view != null) view.onLoadFailed();
                    }
                }));
    }
}
