package com.cysario.fly.mobileauth;

import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.mobileauth.model.SmsSendStatus;

import io.reactivex.t;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Form-encoded POST calls. Parameter order differs per method: validateMobileCode takes mobile
 * first, sendMobileAuthCode takes the id first.
 */
public interface MobileAuthApi
{
    @POST("/api/MemberService/ValidateMobileCode")
    @FormUrlEncoded
    t<Response<WebApiCmdResponse<Object>>> validateMobileCode(@Field("Mobile") String mobile,
                                                                                   @Field("id") String customerId,
                                                                                   @Field("Code") String code);

    @POST("/api/MemberService/SendMobileAuthCode")
    @FormUrlEncoded
    t<Response<WebApiCmdResponse<SmsSendStatus>>> sendMobileAuthCode(@Field("id") String customerId,
                                                                                                  @Field("Mobile") String mobile);

    /**
     * Declared with a raw WebApiCmdResponse, so the data has no type.
     */
    @POST("/api/MemberService/CheckMobileIsUnbind")
    @FormUrlEncoded
    t<Response<WebApiCmdResponse>> checkMobileIsUnbind(@Field("Mobile") String mobile);

}
