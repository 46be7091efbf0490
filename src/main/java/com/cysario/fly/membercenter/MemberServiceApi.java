/*
 * Declares the member-center HTTP endpoints as a Retrofit interface: delivery addresses, invoice
 * carrier codes, saved credit cards, bank lookup by card number, and member detail data. Paths
 * under /WebService/...asmx are parsed into WebServiceCmdResponse, and paths under /api are parsed
 * into WebApiCmdResponse. Each call returns a Single of Retrofit's Response, so callers read the
 * HTTP status and body themselves and see only transport failures as errors.
 */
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

import io.reactivex.Single;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MemberServiceApi {

    @FormUrlEncoded
    @POST("/WebService/sso/MemberService.asmx/GetMemberAddresseeList")
    Single<Response<WebServiceCmdResponse<List<UserMemberDeliveryDTO>>>> getMemberDelivery(@Field("emptyField")String emptyField);

    @FormUrlEncoded
    @POST("/WebService/sso/MemberService.asmx/DeleteMemberAddressee")
    Single<Response<WebServiceCmdResponse>> deleteMemberDelivery(@Field("deliveryId")String deliveryId);

    @FormUrlEncoded
    @POST("/api/memberservice2/GetMemberCarrierInfo")
    Single<Response<WebApiCmdResponse<String>>> getCarrierCode(@Field("carrierType") String carrierType);

    @FormUrlEncoded
    @POST("/api/memberservice2/SaveMemberCarrierInfo")
    Single<Response<WebApiCmdResponse<String>>> saveCarrierCode(@Field("carrierId") String carrierId,
                                                                 @Field("carrierType") String carrierType);

    @POST("/api/MemberService2/getMemberCreditCardList")
    Single<Response<WebApiCmdResponse<List<UserCreditCardDTO>>>> getCreditCards(@Body DefaultParams defaultParams);

    @FormUrlEncoded
    @POST("/api/MemberService2/GetMemberCreditCardByGuid")
    Single<Response<WebApiCmdResponse<UserCreditCardDTO>>>getCreditCard(@Field("cardGuid")String guid);

    @FormUrlEncoded
    @POST("/api/MemberService2/AddMemberCreditCard")
    Single<Response<WebApiCmdResponse>> addCreditCard(@Field("cardName") String memberName,
                                       @Field("cardNo") String memberCardNum,
                                       @Field("validYear") String expirationYear,
                                       @Field("validMonth") String expirationMonth);

    @FormUrlEncoded
    @POST("/api/MemberService2/EditMemberCreditCard")
    Single<Response<WebApiCmdResponse>> updateCreditCard(@Field("cardGuid") String guid,
                                                        @Field("cardName") String memberName,
                                                        @Field("cardNo") String memberCardNum,
                                                        @Field("validYear") String expirationYear,
                                                        @Field("validMonth") String expirationMonth);

    /**
     * The argument is sent under the form name cardGuid, whatever the Java parameter is called.
     */
    @FormUrlEncoded
    @POST("/api/MemberService2/DeleteMemberCreditCard")
    Single<Response<WebApiCmdResponse>> deleteCreditCard(@Field("cardGuid") String memberId);

    /**
     * This takes the full card number as typed and returns the issuing bank's details; its path is
     * under DiscountService rather than MemberService2.
     */
    @FormUrlEncoded
    @POST("/API/DiscountService/GetCreditCardBankInfo")
    Single<Response<WebApiCmdResponse<BankInfoDTO>>> getBankInfo(@Field("cardnum") String cardnum);

    @POST("/api/MemberService2/SaveMemberDetailData")
    Single<Response<WebApiCmdResponse<UserMemberDetailDTO>>> saveMemberDetailData(@Body UserSaveMemberDetailRequestDTO request);

    @POST("/api/MemberService2/GetMemberDetailData")
    Single<Response<WebApiCmdResponse<UserMemberDetailDTO>>> getMemberDetail(@Body DefaultParams defaultParams);

    @POST("/api/MemberService2/InsertMemberAddressee")
    Single<Response<WebApiCmdResponse<UserMemberDeliveryResultDTO>>> insertMemberDelivery(@Body MemberDeliveryRequest request);


}
