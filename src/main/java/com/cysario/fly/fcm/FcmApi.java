/*
 * Retrofit declaration of the push-notification endpoints. Each is a form-encoded POST whose
 * fields all travel as strings, so flags are sent as "true" or "false". Each call returns a Single
 * of the raw Response<String>, which leaves status checks to the subscriber.
 */
package com.cysario.fly.fcm;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FcmApi {

    //MemberService.asmx/SetMemberCollectNotice
    @FormUrlEncoded
    @POST("/WebService/sso/MemberService.asmx/SetMemberCollectNotice")
    Single<Response<String>> setCollectNotice(
            @Field("token") String registerId,
            @Field("enabled") String isEnable,
            @Field("mobileType") String type,
            @Field("deviceId") String deviceId);

    //NotificationService.asmx/SetNoticeTokenByCategoryId
    @FormUrlEncoded
    @POST("/WebService/NotificationService.asmx/SetNoticeTokenByCategoryId")
    Single<Response<String>> setNoticeTokenByCategory(
            @Field("token") String registerId,
            @Field("categoryId") String categoryIds,
            @Field("enabled") String isEnable,
            @Field("mobileType") String type,
            @Field("deviceId") String deviceId);

    /**
     * Reports that the push with the given id was opened on this device.
     * FcmRegistrar.clickNotification sends it and ignores the reply.
     */
    @FormUrlEncoded
    @POST("/WebService/NotificationService.asmx/ClickNotification")
    Single<Response<String>> clickNotification(
            @Field("pushId") String pushId,
            @Field("deviceId") String deviceId);

}
