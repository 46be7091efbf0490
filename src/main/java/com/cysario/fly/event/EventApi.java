/*
 * Declares the Retrofit endpoints for curation events. Each one is a POST that puts the session
 * token into the URL path and returns an RxJava Single of the raw Retrofit Response wrapping a
 * WebApiCmdResponse payload. Endpoints whose input is a request object send it as a @Body.
 * Endpoints with one or two plain string inputs send them as form fields instead. Callers can
 * therefore read the HTTP status from the Response before unwrapping the command payload.
 */
package com.cysario.fly.event;

import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.deal.product.model.ProductListDTO;
import com.cysario.fly.event.model.CurationRelayInfoDTO;
import com.cysario.fly.event.model.CurationResultDTO;
import com.cysario.fly.event.model.EventInfoDTO;
import com.cysario.fly.event.model.GetCurationByEventIdRequest;
import com.cysario.fly.event.model.GetCurationsByChannelRequest;
import com.cysario.fly.event.model.GetEventPromoDealListRequest;

import io.reactivex.Single;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface EventApi {
    /**
     * 首頁策展清單
     */
    @POST("/api/EventService/GetMainPageCurations/{token}")
    Single<Response<WebApiCmdResponse<List<EventInfoDTO>>>> getMainPageCurations(@Path("token") String token, @Body DefaultParams params);

    @FormUrlEncoded
    @POST("/api/eventService/GetCurationDiscountCode/{token}")
    Single<Response<WebApiCmdResponse<CurationResultDTO>>> getCurationDiscountCode(@Path("token") String token, @Field("discountId") String discountId);

    /**
     * The returned list has the same EventInfoDTO shape as getMainPageCurations. Channel filtering
     * is carried entirely in the request body.
     */
    @POST("/api/eventService/GetCurationsByChannel/{token}")
    Single<Response<WebApiCmdResponse<List<EventInfoDTO>>>> getCurationsByChannel(@Path("token") String token, @Body GetCurationsByChannelRequest request);

    /**
     * Returns a single EventInfoDTO for the event named in the request body, not a list.
     */
    @POST("/api/eventService/GetCurationByEventId/{token}")
    Single<Response<WebApiCmdResponse<EventInfoDTO>>> getCurationByEventId(@Path("token") String token, @Body GetCurationByEventIdRequest request);

    /**
     * 策展活動轉跳
     */
    @FormUrlEncoded
    @POST("/api/EventService/GetCurationRelayPageInfo/{token}")
    Single<Response<WebApiCmdResponse<CurationRelayInfoDTO>>> getCurationRelayPageInfo(@Path("token") String token, @Field("type") String type, @Field("eventId") String eventId);

    /**
     * 策展列表中的商品
     */
    @POST("/api/eventService/GetEventPromoDealList/{token}")
    Single<Response<WebApiCmdResponse<ProductListDTO>>> getEventPromoDealList(@Path("token") String token, @Body GetEventPromoDealListRequest request);
}
