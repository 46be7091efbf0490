/*
 * Declares the Retrofit endpoints of the mobile-number verification flow: send an SMS code,
 * validate a typed code, and check whether a number is unbound, each posted as a form-encoded
 * body. Each call returns a Single of the raw Response, so a non-2xx status arrives as a success
 * value to inspect rather than as an error.
 */
package com.cysario.fly.mobileauth;

import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.mobileauth.model.SmsSendStatus;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MobileAuthApi
{
    @POST("/api/MemberService/ValidateMobileCode")
    @FormUrlEncoded
    Single<Response<WebApiCmdResponse<Object>>> validateMobileCode(@Field("Mobile") String mobile,
                                                                                   @Field("id") String customerId,
                                                                                   @Field("Code") String code);

    @POST("/api/MemberService/SendMobileAuthCode")
    @FormUrlEncoded
    Single<Response<WebApiCmdResponse<SmsSendStatus>>> sendMobileAuthCode(@Field("id") String customerId,
                                                                                                  @Field("Mobile") String mobile);

    @POST("/api/MemberService/CheckMobileIsUnbind")
    @FormUrlEncoded
    Single<Response<WebApiCmdResponse>> checkMobileIsUnbind(@Field("Mobile") String mobile);

}
