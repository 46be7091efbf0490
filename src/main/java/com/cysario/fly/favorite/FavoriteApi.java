/*
 * Retrofit declarations for the member's collected-deal endpoints: fetching the list, removing
 * chosen or out-of-date entries, and setting the collect and notice flags of one deal. Each call
 * returns an RxJava Single of the raw Retrofit Response, so callers must check HTTP success and
 * the body themselves.
 */
package com.cysario.fly.favorite;

import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.favorite.deal.FavoriteDeal;

import io.reactivex.Single;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FavoriteApi {

    /**
     * bidList is sent as one form field holding the whole id list as a string, so a single call
     * can remove several deals.
     */
    @FormUrlEncoded
    @POST("/WebService/sso/MemberService.asmx/RemoveMemberCollectDeal")
    Single<Response<WebServiceCmdResponse>> removeCollectDeal(@Field("bidList") String bidList);

    @POST("/api/MemberService/GetMemberCollectDealList")
    Single<Response<WebApiCmdResponse<List<FavoriteDeal>>>> getCollectDealList(@Body DefaultParams defaultParams);

    @FormUrlEncoded
    @POST("/WebService/sso/MemberService.asmx/RemoveMemberCollectDealOutOfDate")
    Single<Response<WebServiceCmdResponse>> removeOutOfDate(@Field("emptyField") String emptyField);

    /**
     * collect and notice are sent as the strings "true" or "false", not as booleans.
     */
    @FormUrlEncoded
    @POST("/WebService/sso/MemberService.asmx/SetMemberCollectDeal")
    Single<Response<WebServiceCmdResponse>> setCollectDeal(@Field("bid") String bid, @Field("collect") String collect, @Field("notice") String notice);
}
