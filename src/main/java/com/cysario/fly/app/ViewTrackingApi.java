/*
 * Retrofit declaration of one form-encoded POST that reports deal view counts, with the auth token
 * in the URL path and TrackingType and ViewCount sent as form fields; the Single emits the full
 * HTTP Response.
 */
package com.cysario.fly.app;

import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.deal.product.model.ProductListDTO;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ViewTrackingApi {

    @FormUrlEncoded
    @POST("/api/MemberService2/TrackingViewDealCount/{token}")
    Single<Response<WebApiCmdResponse<ProductListDTO>>> trackViewCount(@Path("token") String authToken,
                                                                                   @Field("TrackingType") String trackingType,
                                                                                   @Field("ViewCount") String parameter);
}
