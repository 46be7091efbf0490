/*
 * Sends a beacon's uuid, major and minor as a form POST and hands the parsed answer to the
 * callback on the main thread. The Retrofit service is created once, lazily and under a class
 * lock, and every instance shares it. Each instance keeps its own CompositeDisposable of pending
 * calls, and cancel clears it so that their answers are dropped.
 */
package com.cysario.fly.beacon.model;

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

/**
 * PokeballApi over the app's server: the event of a beacon (uuid, major, minor).
 */
public class PokeballApiImpl implements PokeballApi {

    interface BeaconEventService {
        @FormUrlEncoded
        @POST("/api/EventService/GetBeaconEvent")
        Single<Response<WebApiCmdResponse<BeaconEventDTO>>> getBeaconEvent(@Field("uuid") String uuid,
                                                                          @Field("major") int major,
                                                                          @Field("minor") int minor);
    }

    private static BeaconEventService service;
    private final CompositeDisposable requests = new CompositeDisposable();

    private static synchronized BeaconEventService service() {
        if (service == null) {
            service = RetrofitFactory.createService(BeaconEventService.class);
        }
        return service;
    }

    @Override
    public void fetchBeaconEvent(String uuid, int major, int minor, final PokeballCallback callback) {
        // The call runs on an io thread and reports on the main thread. Adding the subscription to
        // requests is what lets cancel dispose it.
        requests.add(service().getBeaconEvent(uuid, major, minor)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebApiCmdResponse<BeaconEventDTO>>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<BeaconEventDTO>> response) {
                        WebApiCmdResponse<BeaconEventDTO> body = response.body();
                        // Success needs an HTTP 2xx status, a parsed body and the body's own OK
                        // rule. For example, HTTP 200 with a Code the body rejects goes to
                        // onFailure with 200 and that Code.
                        if (response.isSuccessful() && body != null && body.isResponseOK()) {
                            callback.onSuccess(body.getCode(), body.getData(), body.getMessage(), body.getVersion());
                        } else {
                            // Without a body the Code is passed as 0 and the HTTP reason phrase is
                            // used as the message.
                            callback.onFailure(response.code(), body == null ? 0 : body.getCode(), null,
                                    body == null ? response.message() : body.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network or parse error has no HTTP status or Code, so both are passed
                        // as 0.
                        callback.onFailure(0, 0, null, e.getMessage());
                    }
                }));
    }

    @Override
    public void cancel() {
        // Unlike dispose, clear leaves the container usable, so later fetches still work.
        requests.clear();
    }
}
