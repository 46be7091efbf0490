/*
 * Sends joinEvent to the server on an IO thread and reports on the main thread to the one listener
 * set by setListener. Only an HTTP success whose body is OK counts. The "PokeballList" of the data
 * object is parsed before onEventJoined, and onEventPokeballs follows only for a non-empty list.
 */
package com.cysario.fly.welcome.model;

import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.deal.familymart.model.FamilyMartEventApi;
import com.cysario.fly.pokeball.PokeballUtility;
import com.cysario.fly.pokeball.model.PokeballDTO;
import com.google.gson.JsonElement;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * BeaconEventClient over the server: a joined event reaches onEventJoined, then onEventPokeballs
 * with the pokeballs it unlocks, if any; a failure reaches neither.
 */
public class DefaultBeaconEventClient implements BeaconEventClient {
    private BeaconEventListener listener;

    @Override
    public void setListener(BeaconEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void joinEvent(String eventName, double longitude, double latitude) {
        FamilyMartEventApi.Holder.get().joinEvent(eventName, longitude, latitude)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Response<WebApiCmdResponse<JsonElement>>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<JsonElement>> r) {
                        // Ends here without any callback when there is no listener at answer time,
                        // the status failed, or the body is missing or not OK.
                        if (listener == null || !r.isSuccessful() || r.body() == null || !r.body().isResponseOK()) return;
                        JsonElement data = r.body().getData();
                        // Null or non-object data yields no list, yet the join still counts.
                        List<PokeballDTO> pokeballs = data == null || !data.isJsonObject() ? null
                                : PokeballUtility.getPokeballListByJson(data.getAsJsonObject().get("PokeballList"));
                        listener.onEventJoined();
                        if (pokeballs != null && !pokeballs.isEmpty()) listener.onEventPokeballs(pokeballs);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }
}
