/*
 * Retrofit declarations for home-screen endpoints. Each call returns a Single that emits the raw
 * Response, whose body is a WebApiCmdResponse wrapping the payload. Most paths carry a token
 * segment. The form-encoded calls send their arguments as string fields, and the others post
 * DefaultParams as a JSON body.
 */
package com.cysario.fly.home;

import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.dataversion.model.AppConfigDTO;
import com.cysario.fly.deal.product.model.ProductListDTO;
import com.cysario.fly.home.model.EventNewsDTO;
import com.cysario.fly.home.model.HotTagsDTO;
import com.cysario.fly.home.model.RandomParagraphDTO;
import com.cysario.fly.home.model.RushBuyDTO;

import io.reactivex.Single;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface HomeApi {

    /**
     * The token is substituted into the path, which Retrofit URL-encodes by default.
     */
    @POST("/api/EventService/GetMainPageCurationEntryInfo/{token}")
    Single<Response<WebApiCmdResponse<List<AppConfigDTO.CurationEntryButtonInfoDTO>>>> getCurationEntryInfo(@Path("token") String token, @Body DefaultParams params);

    @FormUrlEncoded
    @POST("/api/PponDealService/NewPponDealSynopsesGetDefaultList/{token}")
    Single<Response<WebApiCmdResponse<ProductListDTO>>> getDefaultDealSynopses(@Path("token") String token,
                                                                          @Field("areaId") String areaId,
                                                                          @Field("getAll") String getAll,
                                                                          @Field("startIndex") String startIndex);



    /**
     * Like getHotTags and getRushBuy, this takes a single isAll form field alongside the token.
     */
    @FormUrlEncoded
    @POST("/api/PponDealService/GetAppRandomParagraph/{token}")
    Single<Response<WebApiCmdResponse<RandomParagraphDTO>>> getRandomParagraph(@Path("token") String token,
                                                                          @Field("isAll") String isAll);

    @FormUrlEncoded
    @POST("/api/PponDealService/GetHotTags/{token}")
    Single<Response<WebApiCmdResponse<List<HotTagsDTO>>>> getHotTags(@Path("token") String token,
                                                                @Field("isAll") String isAll);

    @FormUrlEncoded
    @POST("/api/EventService/RushBuy/{token}")
    Single<Response<WebApiCmdResponse<RushBuyDTO>>> getRushBuy(@Path("token") String token,
                                                           @Field("isAll") String isAll);

    /**
     * Has no token segment, unlike the other calls, and decodes into the same RushBuyDTO as
     * getRushBuy.
     */
    @POST("/api/PponDealService/GetChannel24HHotDeals")
    Single<Response<WebApiCmdResponse<RushBuyDTO>>> getChannel24HHotDeals(@Body DefaultParams params);

    @POST("/api/EventService/GetEventNews/{token}")
    Single<Response<WebApiCmdResponse<EventNewsDTO>>> getEventNews(@Path("token") String token, @Body DefaultParams params);

}
