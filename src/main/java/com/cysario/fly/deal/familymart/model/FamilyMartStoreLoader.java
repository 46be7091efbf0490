/*
 * Fetches the event's stores on an I/O thread and hands them, on the main thread, to the listener
 * set through setListener. The list is passed on only when the HTTP call succeeded, the body
 * reports OK and its data is present. Every other answer, and any error, becomes
 * onStoresLoadFailed. The listener is looked up when the answer arrives, so one set or cleared
 * after load still decides who hears the result.
 */
package com.cysario.fly.deal.familymart.model;

import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/** Loads the stores of the FamilyMart beacon event. */
public class FamilyMartStoreLoader {
    private FamilyMartStoreListener listener;

    public void setListener(FamilyMartStoreListener listener) {
        this.listener = listener;
    }

    public void load() {
        FamilyMartEventApi.Holder.get().getStores(FamilyMartEventApi.EVENT)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Response<WebApiCmdResponse<List<FamilyMartStoreDTO>>>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<List<FamilyMartStoreDTO>>> r) {
                        // With no listener the answer is dropped, failures included.
                        if (listener == null) return;
                        if (r.isSuccessful() && r.body() != null && r.body().isResponseOK() && r.body().getData() != null) {
                            // The body's list is passed as it came, in the server's order, with no
                            // sorting here.
                            listener.onStoresLoaded(r.body().getData());
                        } else {
                            listener.onStoresLoadFailed();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) listener.onStoresLoadFailed();
                    }
                });
    }
}
