/*
 * Loads the events, an event's deals and an event's coupon sellers as RxJava Singles that run on
 * the io scheduler and answer on the main thread. Each answer is handed to the one callback last
 * set through setCallback. deliver casts that callback to the answer's type without a check, so
 * the caller must set a callback of the matching kind before each load. A failed HTTP response, a
 * response that is not OK, an invalid body or a thrown error all end as onFailure. With no
 * callback set, the answer is dropped.
 */
package com.cysario.fly.event.model;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.cysario.fly.app.Config;
import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.callback.LoadCallback;
import com.cysario.fly.deal.coupon.SellerDTO;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.deal.product.model.ProductListDTO;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * EventLoader over EventApi: the events are the main page's curations, an event's deals its promo
 * deal list (all at once), an event's coupon sellers VoucherService's sellers of the event. Answers
 * come back on the main thread.
 */
public class EventApiLoader implements EventLoader {
    /**
     * Shared by all three loads and read when an answer arrives, so a later setCallback also takes
     * over answers still in flight.
     */
    private LoadCallback<?> callback;

    public EventApiLoader(Context context) {
    }

    public EventApiLoader(Fragment fragment) {
    }

    @Override
    public void setCallback(LoadCallback<?> callback) {
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    private <T> void deliver(T result) {
        // Unchecked cast: the caller has to have set a callback for this load's result type.
        LoadCallback<T> typedCallback = (LoadCallback<T>) callback;
        // No callback set means the answer is dropped.
        if (typedCallback == null) return;
        // Only null means failure; an empty list is delivered as a success.
        if (result == null) typedCallback.onFailure();
        else typedCallback.onSuccess(result);
    }

    @Override
    public void load() {
        // The curations are asked for with the member's OAuth token and the default request
        // params.
        ServiceRegistry.getInstance().eventService.getMainPageCurations(Config.getOauthToken(), DefaultParams.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Response<WebApiCmdResponse<List<EventInfoDTO>>>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<List<EventInfoDTO>>> response) {
                        List<Event> events = null;
                        // All four checks must pass; otherwise events stays null and the callback
                        // gets onFailure.
                        if (response.isSuccessful() && response.body() != null && response.body().isResponseOK() && response.body().isDataValid()) {
                            events = new ArrayList<>();
                            for (EventInfoDTO info : response.body().getData()) {
                                Event event = new Event();
                                event.Id = info.getEventId();
                                event.Title = info.getTitle();
                                event.BannerImageUrl = info.getBannerImageUrl();
                                // A null description becomes an empty string, so an Event always
                                // has a Description; the other fields are copied as they come.
                                event.Description = info.getEventDescription() == null ? "" : info.getEventDescription();
                                event.TemplateType = info.getType();
                                events.add(event);
                            }
                        }
                        deliver(events);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error message is logged and recorded before the callback hears
                        // onFailure.
                        LogUtils.logAndRecordError(e.getMessage());
                        deliver(null);
                    }
                });
    }

    @Override
    public void loadProducts(int eventId) {
        // Type "0", empty category and subcategory, and getAll from index 0 ask for the event's
        // whole deal list in one answer.
        GetEventPromoDealListRequest request = new GetEventPromoDealListRequest.Builder()
                .setEventId(String.valueOf(eventId))
                .setCategory("")
                .setSubCategory("")
                .setType("0")
                .setGetAll(true)
                .setStartIndex(0)
                .build();
        ServiceRegistry.getInstance().eventService.getEventPromoDealList(Config.getOauthToken(), request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Response<WebApiCmdResponse<ProductListDTO>>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<ProductListDTO>> response) {
                        List<ProductDTO> deals = null;
                        if (response.isSuccessful() && response.body() != null && response.body().isResponseOK() && response.body().isDataValid()) {
                            // A null deal list becomes an empty list, so an event without deals is
                            // a success with no items.
                            deals = response.body().getData().getDealList() == null ? new ArrayList<ProductDTO>()
                                    : new ArrayList<ProductDTO>(response.body().getData().getDealList());
                        }
                        deliver(deals);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logAndRecordError(e.getMessage());
                        deliver(null);
                    }
                });
    }

    @Override
    public void loadCoupons(int eventId) {
        // The event ID is sent as text, and the three remaining filters are empty strings.
        ServiceRegistry.getInstance().voucherService.getSellers(String.valueOf(eventId), "", "", "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Response<WebServiceCmdResponse<List<SellerDTO>>>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<List<SellerDTO>>> response) {
                        // Unlike the other loads, there is no isDataValid check, so an OK body
                        // with null data reaches deliver as null and ends as onFailure.
                        deliver(response.isSuccessful() && response.body() != null && response.body().isResponseOK()
                                ? response.body().getData() : null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logAndRecordError(e.getMessage());
                        deliver(null);
                    }
                });
    }
}
