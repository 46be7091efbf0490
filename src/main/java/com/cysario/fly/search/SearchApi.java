/*
 * Retrofit declarations for the search backend. Each method sends a POST and returns an RxJava
 * Single that emits the raw Retrofit Response, so callers must check the HTTP status and the
 * wrapped body themselves. Product search replies use WebServiceCmdResponse, while both keyword
 * calls use WebApiCmdResponse.
 */
package com.cysario.fly.search;

import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.search.model.KeywordDTO;
import com.cysario.fly.search.model.SearchResultDTO;

import io.reactivex.Single;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SearchApi {

    @FormUrlEncoded
    @POST("/API/PponDealService/PponSearch")
    Single<Response<WebServiceCmdResponse<SearchResultDTO>>> searchProducts(@Field("queryString") String queryString,
                                                                                       @Field("clickRecordId") String clickRecordId);

    /**
     * Unlike the other two calls, the parameters go as a serialized request body, not as form
     * fields.
     */
    @POST("/v1/app/GetHotSearchKey")
    Single<Response<WebApiCmdResponse<List<KeywordDTO>>>> getHotSearchKeywords(@Body DefaultParams param);

    @FormUrlEncoded
    @POST("/v1/app/GetKeywordPromptList")
    Single<Response<WebApiCmdResponse<List<String>>>> getKeywordPrompts(@Field("word") String keyword);
}
