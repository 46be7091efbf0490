/*
 * Retrofit endpoint that posts a CPA tracking record as three form-encoded fields and emits the
 * raw HTTP Response wrapping a WebApiCmdResponse with String data.
 */
package com.cysario.fly.welcome;

import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CpaTrackingApi {

    @FormUrlEncoded
    @POST("/api/PponDealService/CpaTracking")
    Single<Response<WebApiCmdResponse<String>>> sendCpaTracking(
            @Field("cpaKey") String cpaKey,
            @Field("rsrc") String rsrc,
            @Field("referrerUrl") String referrerUrl
    );
}
