package com.cysario.fly.membercenter;

import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.membercenter.model.user.UserMemberDeliveryDTO;
import com.cysario.fly.membercenter.model.user.UserMemberDeliveryResultDTO;
import com.cysario.fly.membercenter.model.user.UserMemberDetailDTO;
import com.cysario.fly.membercenter.model.user.UserSaveMemberDetailRequestDTO;
import com.cysario.fly.membercenter.model.user.creditcard.UserCreditCardDTO;
import com.cysario.fly.membercenter.model.user.delivery.MemberDeliveryRequest;
import com.cysario.fly.membercenter.setting.creditcard.BankInfoDTO;

import io.reactivex.t;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit interface for the member service. The .asmx paths answer with WebServiceCmdResponse and
 * the /api paths with WebApiCmdResponse. Wrapping results in Response keeps the HTTP status and
 * headers available to callers.
 */
public interface MemberServiceApi {

    @FormUrlEncoded
    @POST("/WebService/sso/MemberService.asmx/GetMemberAddresseeList")
    t<Response<WebServiceCmdResponse<List<UserMemberDeliveryDTO>>>> getMemberAddresseeList(@Field("emptyField")String emptyField);

    @FormUrlEncoded
    @POST("/WebService/sso/MemberService.asmx/DeleteMemberAddressee")
    t<Response<WebServiceCmdResponse>> deleteMemberAddressee(@Field("deliveryId")String deliveryId);

    @FormUrlEncoded
    @POST("/api/memberservice2/GetMemberCarrierInfo")
    t<Response<WebApiCmdResponse<String>>> getMemberCarrierInfo(@Field("carrierType") String carrierType);

    @FormUrlEncoded
    @POST("/api/memberservice2/SaveMemberCarrierInfo")
    t<Response<WebApiCmdResponse<String>>> saveMemberCarrierInfo(@Field("carrierId") String carrierId,
                                                                 @Field("carrierType") String carrierType);

    @POST("/api/MemberService2/getMemberCreditCardList")
    t<Response<WebApiCmdResponse<List<UserCreditCardDTO>>>> getMemberCreditCardList(@Body DefaultParams defaultParams);

    @FormUrlEncoded
    @POST("/api/MemberService2/GetMemberCreditCardByGuid")
    t<Response<WebApiCmdResponse<UserCreditCardDTO>>>getCreditCardByGuid(@Field("cardGuid")String guid);

    /**
     * Expiry year and month go out as the strings given. No padding or range check happens here.
     */
    @FormUrlEncoded
    @POST("/api/MemberService2/AddMemberCreditCard")
    t<Response<WebApiCmdResponse>> addMemberCreditCard(@Field("cardName") String memberName,
                                       @Field("cardNo") String memberCardNum,
                                       @Field("validYear") String expirationYear,
                                       @Field("validMonth") String expirationMonth);

    @FormUrlEncoded
    @POST("/api/MemberService2/EditMemberCreditCard")
    t<Response<WebApiCmdResponse>> editMemberCreditCard(@Field("cardGuid") String guid,
                                                        @Field("cardName") String memberName,
                                                        @Field("cardNo") String memberCardNum,
                                                        @Field("validYear") String expirationYear,
                                                        @Field("validMonth") String expirationMonth);

    /**
     * The server sees only the form key, not the Java parameter name: this argument is sent as
     * cardGuid.
     */
    @FormUrlEncoded
    @POST("/api/MemberService2/DeleteMemberCreditCard")
    t<Response<WebApiCmdResponse>> deleteMemberCreditCard(@Field("cardGuid") String memberId);

    /**
     * Path casing differs between services. Paths are sent exactly as written, so keep each one as
     * it is.
     */
    @FormUrlEncoded
    @POST("/API/DiscountService/GetCreditCardBankInfo")
    t<Response<WebApiCmdResponse<BankInfoDTO>>> getCreditCardBankInfo(@Field("cardnum") String cardnum);

    @POST("/api/MemberService2/SaveMemberDetailData")
    t<Response<WebApiCmdResponse<UserMemberDetailDTO>>> saveMemberDetailData(@Body UserSaveMemberDetailRequestDTO request);

    @POST("/api/MemberService2/GetMemberDetailData")
    t<Response<WebApiCmdResponse<UserMemberDetailDTO>>> getMemberDetailData(@Body DefaultParams defaultParams);

    @POST("/api/MemberService2/InsertMemberAddressee")
    t<Response<WebApiCmdResponse<UserMemberDeliveryResultDTO>>> insertMemberAddressee(@Body MemberDeliveryRequest request);


}
