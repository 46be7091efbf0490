/*
 * Retrofit declaration of the member-account endpoints. It covers login by password, ticket or
 * external token, logout, registration, password recovery, SMS codes, profile picture upload and
 * external-account binding. Paths under /api answer with WebApiCmdResponse, and paths under the
 * .asmx services answer with WebServiceCmdResponse, typed by payload where one is expected. Most
 * calls are form-encoded POSTs. Each returns a Single of the raw Response, so callers can see the
 * HTTP status before they unwrap the body.
 */
package com.cysario.fly.session;

import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.member.binding.model.BindingRequestDTO;
import com.cysario.fly.member.binding.model.MemberExistsDTO;
import com.cysario.fly.member.login.model.LoginChannelDTO;
import com.cysario.fly.member.login.model.LoginDTO;
import com.cysario.fly.member.mobileregistration.model.MemberPicData;
import com.cysario.fly.member.mobileregistration.model.ProfileData;
import com.cysario.fly.member.mobileregistration.model.ReplyResponse;
import com.cysario.fly.member.mobileregistration.model.ResetPasswordData;
import com.cysario.fly.member.mobileregistration.model.SmsSendResult;
import com.cysario.fly.member.registration.model.RegistrationReply;

import io.reactivex.Single;

import okhttp3.MultipartBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface AccountApi {

    /**
     * Uses the raw WebApiCmdResponse, so the caller gets the command result without a typed
     * payload.
     */
    @FormUrlEncoded
    @POST("/api/MemberService2/ForgotPassword")
    Single<Response<WebApiCmdResponse>> forgotPassword(
            @Field("userName") String userName
    );

    @FormUrlEncoded
    @POST("/api/MemberService2/GetMemberForgotPasswordOptions")
    Single<Response<WebApiCmdResponse<LoginChannelDTO>>> getMemberForgotPasswordOptions(
            @Field("userName") String userName);

    @FormUrlEncoded
    @POST("/api/MemberService2/SaveMobileMemberRegisterInfo")
    Single<Response<WebApiCmdResponse<ProfileData>>> saveMobileMemberRegisterInfo(
            @Field("firstName") String firstName,
            @Field("lastName") String lastName,
            @Field("userEmail") String userEmail,
            @Field("cityId") String cityId);


    /**
     * Each .asmx login call sends a driverId and replies with LoginDTO inside
     * WebServiceCmdResponse. The calls differ only in the credential fields they send.
     */
    @FormUrlEncoded
    @POST("/WebService/sso/MemberService.asmx/ContactLogin")
    Single<Response<WebServiceCmdResponse<LoginDTO>>> contactLogin(
            @Field("driverId") String driverId,
            @Field("userName") String userName,
            @Field("password") String password);

    @FormUrlEncoded
    @POST("/WebService/sso/MemberService.asmx/ContactLoginByTicket")
    Single<Response<WebServiceCmdResponse<LoginDTO>>> contactLoginByTicket(
            @Field("id") String id,
            @Field("ticket") String ticket,
            @Field("driverId") String driverId);

    /**
     * This path has no leading slash, so Retrofit resolves it against the base URL's path instead
     * of the host root. The two resolve to the same URL only when the base URL has no path.
     */
    @FormUrlEncoded
    @POST("WebService/sso/MemberService.asmx/ContactLogout")
    Single<Response<WebServiceCmdResponse>> contactLogout(
            @Field("driverId") String driverId);

    @FormUrlEncoded
    @POST("/WebService/sso/MemberService.asmx/FbLogin")
    Single<Response<WebServiceCmdResponse<LoginDTO>>> fbLogin(
            @Field("driverId") String driverId,
            @Field("token") String token);

    @FormUrlEncoded
    @POST("/WebService/sso/MemberService.asmx/LineLogin")
    Single<Response<WebServiceCmdResponse<LoginDTO>>> lineLogin(
            @Field("driverId") String driverId,
            @Field("token") String token);

    @FormUrlEncoded
    @POST("/WebService/sso/MemberService.asmx/PayeasyLogin")
    Single<Response<WebServiceCmdResponse<LoginDTO>>> payeasyLogin(
            @Field("driverId") String driverId,
            @Field("memId") String memId,
            @Field("password") String password);

    /**
     * Like the login calls, this replies with LoginDTO. signType and cityId are sent as plain
     * strings.
     */
    @FormUrlEncoded
    @POST("/WebService/sso/MemberService.asmx/RegisterExternalMember")
    Single<Response<WebServiceCmdResponse<LoginDTO>>> registerExternalMember(
            @Field("email") String email,
            @Field("cityId") String cityId,
            @Field("driverId") String driverId,
            @Field("externalUserId") String externalUserId,
            @Field("signType") String signType);

    @FormUrlEncoded
    @POST("/WebService/sso/MemberService.asmx/SendAccountConfirmMail")
    Single<Response<WebServiceCmdResponse<RegistrationReply>>> sendAccountConfirmMail(
            @Field("userName") String userName
    );

    /**
     * Multipart upload: the caller builds the MultipartBody.Part, including its form name and file
     * body. The reply carries MemberPicData.
     */
    @Multipart
    @POST("/api/MemberService/UpdateMemberPic")
    Single<Response<WebApiCmdResponse<MemberPicData>>> updateMemberPic(
            @Part MultipartBody.Part part);

    /**
     * Both validate calls send mobile and code and reply with ResetPasswordData. They differ only
     * in endpoint.
     */
    @FormUrlEncoded
    @POST("/api/MemberService/ValidateMobileRegisterCode")
    Single<Response<WebApiCmdResponse<ResetPasswordData>>> validateMobileRegisterCode(
            @Field("mobile") String mobile,
            @Field("code") String code);


    @FormUrlEncoded
    @POST("/api/MemberService/ValidateMobileForgotPasswordCode")
    Single<Response<WebApiCmdResponse<ResetPasswordData>>> validateMobileForgotPasswordCode(
            @Field("mobile") String mobile,
            @Field("code") String code);

    /**
     * Sends only the mobile number, and the reply is a ReplyResponse.
     */
    @FormUrlEncoded
    @POST("/api/MemberService/RegisterMobileMember")
    Single<Response<WebApiCmdResponse<ReplyResponse>>> registerMobileMember(
            @Field("mobile") String mobile);


    /**
     * Both Send…AuthCode calls take just the mobile number and reply with SmsSendResult.
     */
    @FormUrlEncoded
    @POST("/api/MemberService/SendMobileForgotPasswordAuthCode")
    Single<Response<WebApiCmdResponse<SmsSendResult>>> sendMobileForgotPasswordAuthCode(
            @Field("mobile") String mobile);


    @FormUrlEncoded
    @POST("/api/MemberService/SendMobileRegisterAuthCode")
    Single<Response<WebApiCmdResponse<SmsSendResult>>> sendMobileRegisterAuthCode(
            @Field("mobile") String mobile);



    /**
     * The first argument, named status, is sent as the mobile field.
     */
    @FormUrlEncoded
    @POST("/api/MemberService/SetMobileMemberPasswordByKey")
    Single<Response<WebApiCmdResponse>> setMobileMemberPasswordByKey(
            @Field("mobile") String status,
            @Field("password") String password,
            @Field("resetPasswordKey") String resetPasswordKey);


    /**
     * Not form-encoded: Retrofit's configured converter serializes the BindingRequestDTO as the
     * request body. The reply has no typed payload.
     */
    @POST("/api/memberservice2/BindExternalMember")
    Single<Response<WebApiCmdResponse>> bindExternalMember(
            @Body BindingRequestDTO request);


    /**
     * account and bindingSource are sent as plain strings, and the answer comes back as
     * MemberExistsDTO.
     */
    @FormUrlEncoded
    @POST("/api/memberservice2/CheckMemberExists")
    Single<Response<WebApiCmdResponse<MemberExistsDTO>>> checkMemberExists(
            @Field("account") String account,
            @Field("bindingSource") String bindingSource);
}
