/*
 * Retrofit declaration of the MGM gift web API. Each method returns an RxJava Single that emits
 * the whole retrofit Response, so non-2xx statuses still arrive in onSuccess and only transport or
 * conversion failures reach onError. Bodies are wrapped in WebApiCmdResponse. Form-encoded methods
 * send @Field pairs, the @Body methods send a serialized DefaultParams or SendGiftPostDTO, and
 * {token} paths take the key as a path segment.
 */
package com.cysario.fly.mgm;

import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.deal.product.model.ProductListDTO;
import com.cysario.fly.mgm.card.model.CardDetailDTO;
import com.cysario.fly.mgm.card.model.CardStyleDTO;
import com.cysario.fly.mgm.model.GiftCountDTO;
import com.cysario.fly.mgm.model.SendGiftLinkDTO;
import com.cysario.fly.mgm.model.SendGiftPostDTO;
import com.cysario.fly.mgm.model.SendableGiftListDTO;
import com.cysario.fly.mgm.receive.model.MgmOrderDetailDTO;
import com.cysario.fly.mgm.receive.model.ReceiveGiftDTO;
import com.cysario.fly.mgm.send.model.GiftListHeaderDTO;
import com.cysario.fly.mgm.trace.model.TraceGiftDTO;
import com.cysario.fly.mgm.trace.model.TraceGiftDetailDTO;

import io.reactivex.Single;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MgmApiService {

    /**
     * Paths begin with a slash, so Retrofit resolves them against the host root and drops any path
     * part of the base URL.
     */
    @GET("/api/MGM/GiftCardStyle")
    Single<Response<WebApiCmdResponse<List<CardStyleDTO>>>> getCardStyles(
        @Query("appVersion") String appVersion,
        @Query("userId") String userId);

    @FormUrlEncoded
    @POST("/api/MGM/GetCardMsg")
    Single<Response<WebApiCmdResponse<CardDetailDTO>>> getCardMessage(
            @Field("msgId") String msgId,
            @Field("type") String type);

    @FormUrlEncoded
    @POST("/api/MGM/GetCardBySender")
    Single<Response<WebApiCmdResponse<CardDetailDTO>>> getCardBySender(
            @Field("sendTime") String sendTime);

    /**
     * Uses a raw WebApiCmdResponse with no type argument, so only the envelope is read and no
     * typed payload is converted.
     */
    @FormUrlEncoded
    @POST("/api/MGM/ReplyCard")
    Single<Response<WebApiCmdResponse>> replyCard(
            @Field("msgId") String msgId,
            @Field("msg") String msg,
            @Field("sendName") String sendName,
            @Field("cardStyleId") String cardStyleId);

    @FormUrlEncoded
    @POST("/api/MGM/UpDateGift")
    Single<Response<WebApiCmdResponse>> updateGift(
            @Field("asCode") String asCode,
            @Field("type") String type);

    @FormUrlEncoded
    @POST("/api/MGM/GetGiftItem")
    Single<Response<WebApiCmdResponse<MgmOrderDetailDTO>>> getGiftItem(@Field("asCode") String asCode);

    @GET("/api/MGM/GetHotDeals")
    Single<Response<WebApiCmdResponse<ProductListDTO>>> getHotDeals();

    @POST("/api/MGM/GetGiftWhereList")
    Single<Response<WebApiCmdResponse<List<TraceGiftDTO>>>> getGiftWhereList(@Body DefaultParams paramUserParams);

    /**
     * The key is URL-encoded into the {token} segment, and count is sent as a form string, not a
     * number.
     */
    @FormUrlEncoded
    @POST("/api/PponDealService/GetRecomendFamiCoffeeDeals/{token}")
    Single<Response<WebApiCmdResponse<List<ProductDTO>>>> getRecommendCoffeeDeals(@Path("token") String key, @Field("count") String count);

    @POST("/api/MGM/GetGiftList")
    Single<Response<WebApiCmdResponse<List<ReceiveGiftDTO>>>> getGiftList(@Body DefaultParams paramUserParams);

    @FormUrlEncoded
    @POST("/api/MGM/GetGiftWhereItem")
    Single<Response<WebApiCmdResponse<TraceGiftDetailDTO>>> getGiftWhereItem(
            @Field("orderGuid") String orderGuid,
            @Field("sendTime") String sendTime);

    /**
     * The lowercase mgm segment is sent exactly as written; Retrofit does not normalise the case
     * of paths.
     */
    @POST("/api/mgm/GetGiftCount")
    Single<Response<WebApiCmdResponse<GiftCountDTO>>> getGiftCount(@Body DefaultParams paramUserParams);

    @POST("/api/MGM/SendGift")
    Single<Response<WebApiCmdResponse<SendGiftLinkDTO>>> sendGift(@Body SendGiftPostDTO paramSendGiftPostDTO);

    @FormUrlEncoded
    @POST("/api/mgm/GetSendGift")
    Single<Response<WebApiCmdResponse<SendableGiftListDTO>>> getSendGiftList(
            @Field("getAll") String getAll,
            @Field("page") String page);

    /**
     * Same endpoint as getGiftByCode below; this one sends a DefaultParams body, while
     * getGiftByCode sends the single asCode form field that MemUrlGetGiftIntentService uses.
     */
    @POST("/api/MGM/GetGift")
    Single<Response<WebApiCmdResponse>> getGift(@Body DefaultParams paramUserParams);

    @GET("/api/MGM/GetGiftListHeader/{token}")
    Single<Response<WebApiCmdResponse<GiftListHeaderDTO>>> getGiftListHeader(@Path("token") String key);

    @FormUrlEncoded
    @POST("/api/MGM/GetGift")
    Single<Response<WebApiCmdResponse>> getGiftByCode(@Field("asCode") String asCode);
}
