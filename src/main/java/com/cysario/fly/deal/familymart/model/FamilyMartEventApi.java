/*
 * Retrofit service for the beacon event's form-encoded POST calls. Callers name the event with the
 * EVENT constant. Stores arrive as typed objects; pokeballs and the join answer arrive as raw
 * JSON. Each call returns a Single of the whole Response, so callers check the HTTP status and the
 * body themselves. Holder builds the service through RetrofitFactory on first use and hands that
 * same instance to every later caller.
 */
package com.cysario.fly.deal.familymart.model;

import com.cysario.fly.app.network.retrofit.RetrofitFactory;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.google.gson.JsonElement;

import java.util.List;

import io.reactivex.Single;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The server calls of the 2015 FamilyMart beacon event: its stores, its pokeballs, joining it. */
public interface FamilyMartEventApi {
    String EVENT = "2015FamilyMartBeaconEvent";

    @FormUrlEncoded
    @POST("/api/EventService/GetBeaconEventStores")
    Single<Response<WebApiCmdResponse<List<FamilyMartStoreDTO>>>> getStores(@Field("eventName") String eventName);

    /** Data: {"PokeballList": [...]}, read through PokeballUtility (the pokeballs are typed by "Type"). */
    @FormUrlEncoded
    @POST("/api/EventService/GetBeaconEventPokeballs")
    Single<Response<WebApiCmdResponse<JsonElement>>> getPokeballs(@Field("eventName") String eventName);

    /**
     * Joining sends the device position as two form fields, longitude and latitude.
     */
    @FormUrlEncoded
    @POST("/api/EventService/JoinBeaconEvent")
    Single<Response<WebApiCmdResponse<JsonElement>>> joinEvent(@Field("eventName") String eventName,
                                                               @Field("longitude") double longitude,
                                                               @Field("latitude") double latitude);

    final class Holder {
        private static FamilyMartEventApi api;

        /**
         * The private constructor keeps Holder from being instantiated; only its static get is
         * used.
         */
        private Holder() {
        }

        /**
         * synchronized, so two threads asking at once cannot both build the service.
         */
        public static synchronized FamilyMartEventApi get() {
            if (api == null) api = RetrofitFactory.createService(FamilyMartEventApi.class);
            return api;
        }
    }
}
