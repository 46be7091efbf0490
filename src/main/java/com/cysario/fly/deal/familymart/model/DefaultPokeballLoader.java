/*
 * Requests the beacon event's pokeballs on an I/O thread and reports the result on the main thread
 * to the one listener set through setListener. A success needs all of these: an HTTP success, a
 * non-null body that reports OK, and non-null data. The data's PokeballList member is then parsed
 * by PokeballUtility and passed on. Any other answer, or an error from the request, becomes
 * onPokeballsFailed.
 */
package com.cysario.fly.deal.familymart.model;

import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.pokeball.PokeballUtility;
import com.google.gson.JsonElement;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/** The FamilyMart beacon event's pokeballs, from the server. */
public class DefaultPokeballLoader implements PokeballLoader {
    private PokeballListener listener;

    @Override
    public void setListener(PokeballListener listener) {
        this.listener = listener;
    }

    @Override
    public void load() {
        // Every call sends a new request. Nothing here keeps the subscription.
        FamilyMartEventApi.Holder.get().getPokeballs(FamilyMartEventApi.EVENT)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Response<WebApiCmdResponse<JsonElement>>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<JsonElement>> r) {
                        // The listener is read when the answer arrives, not when load was called.
                        // Clearing it in between silences both success and failure.
                        if (listener == null) return;
                        if (r.isSuccessful() && r.body() != null && r.body().isResponseOK() && r.body().getData() != null) {
                            // The data must be a JSON object here. Only its PokeballList member is
                            // handed to the parser.
                            listener.onPokeballsLoaded(PokeballUtility.getPokeballListByJson(
                                    r.body().getData().getAsJsonObject().get("PokeballList")));
                        } else {
                            listener.onPokeballsFailed();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) listener.onPokeballsFailed();
                    }
                });
    }
}
