/*
 * Declares the order, coupon, refund, bank and customer service HTTP calls, for which Retrofit
 * builds the implementation. Each call returns an RxJava Single that sends the request when
 * subscribed and emits the full Response. Non-2xx statuses therefore arrive as values, and only
 * transport or body-conversion failures arrive as errors. Calls to .asmx paths decode into
 * WebServiceCmdResponse and calls to /api paths into WebApiCmdResponse. FormUrlEncoded calls send
 * each Field as a form pair, Body calls send a serialized object, and GET calls send Query pairs.
 */
package com.cysario.fly.order;

import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.order.csmail.model.CSMailResultDTO;
import com.cysario.fly.order.csmail.model.CSMessageCategoryDTO;
import com.cysario.fly.order.model.MemberOrderListItemDTO;
import com.cysario.fly.order.model.MemberOrderOverviewItemDTO;
import com.cysario.fly.order.model.OrderDetailDTO;
import com.cysario.fly.order.model.OrderShipHistoryDTO;
import com.cysario.fly.order.ordercontent.fmcoffee.model.CodeLockBodyDTO;
import com.cysario.fly.order.ordercontent.fmcoffee.model.FamiCodeDTO;
import com.cysario.fly.order.ordercontent.fmcoffee.model.HiLifeCodeDTO;
import com.cysario.fly.order.ordercontent.model.CountResultDTO;
import com.cysario.fly.order.ordercontent.model.RefundRequestDTO;
import com.cysario.fly.order.ordergateway.model.OrderGatewayResponse;
import com.cysario.fly.order.refund.model.ApiReturnTypeList;
import com.cysario.fly.order.refund.model.BankDTO;
import com.cysario.fly.order.refund.model.ConfirmRefundRequest;
import com.cysario.fly.order.refund.model.RefundResultDTO;
import com.cysario.fly.order.refund.model.ReturnReasonDTO;
import com.teldebex.e7plife.module.api.orders.OrdersListItem;

import io.reactivex.Single;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface OrderService {
    /**
     * Every path begins with a slash, so Retrofit resolves it against the host root and ignores
     * any path on the base URL. All form values are strings, so callers turn flags and counts into
     * text first, as with isLatest here.
     */
    @Deprecated
    @FormUrlEncoded
    @POST("/Webservice/sso/MemberService.asmx/CouponListMainGroupCountByGrouping")
    Single<Response<WebServiceCmdResponse<List<OrderGatewayResponse>>>> getCouponCountByGrouping(@Field("isLatest") String isLatest);

    @FormUrlEncoded
    @POST("/WebService/sso/MemberService.asmx/CouponListGetByCountType")
    Single<Response<WebServiceCmdResponse<List<OrdersListItem>>>> getCouponListByCountType(@Field("countType") String countType, @Field("isLatest") String isLatest);

    /**
     * Sends DefaultParams as the request body instead of form fields.
     */
    @POST("/api/MemberService2/GetMemberOrderOverview")
    Single<Response<WebApiCmdResponse<List<MemberOrderOverviewItemDTO>>>> getMemberOrderOverview(@Body DefaultParams defaultParams);

    @FormUrlEncoded
    @POST("/api/MemberService2/GetMemberOrders")
    Single<Response<WebApiCmdResponse<List<MemberOrderListItemDTO>>>> getMemberOrders(@Field("subFilterType") String filterType);

    @FormUrlEncoded
    @POST("/WebService/sso/MemberService.asmx/GetMemberOrderByOrderGuidV2")
    Single<Response<WebServiceCmdResponse<OrderDetailDTO>>> getOrderDetail(@Field("guid") String guid);

    @FormUrlEncoded
    @POST("/webservice/sso/MemberService.asmx/GetWmsDeliveryHistory")
    Single<Response<WebServiceCmdResponse<List<OrderShipHistoryDTO>>>> getDeliveryHistory(@Field("guid") String orderGuid, @Field("shipNo") String shipNo);

    @FormUrlEncoded
    @POST("/api/HiLife/GetHiLifePincode")
    Single<Response<WebApiCmdResponse<List<HiLifeCodeDTO>>>> getHiLifePincode(@Field("orderGuid") String orderGuid, @Field("exchangeCount") String exchangeCount);

    /**
     * The isCoupon argument is sent under the key CouponType, and asCode is sent alongside the
     * order guid and exchange count.
     */
    @FormUrlEncoded
    @POST("/api/mgm/GetFamiGroupBarcodeByGift")
    Single<Response<WebApiCmdResponse<List<FamiCodeDTO>>>> getFamiGroupBarcodeByGift(@Field("orderGuid") String orderGuid, @Field("CouponType") String isCoupon, @Field("exchangeCount") String exchangeCount, @Field("asCode") String asCode);

    @FormUrlEncoded
    @POST("/api/UserRefund/GetApiRefundTypeList")
    Single<Response<WebApiCmdResponse<ApiReturnTypeList>>> getApiRefundTypes(@Field("OrderId") String orderId);

    /**
     * couponNoList goes out as sequenceNumList, one string covering all coupons; the caller builds
     * its format.
     */
    @FormUrlEncoded
    @POST("/WebService/sso/MemberService.asmx/SendPponCouponEMail")
    Single<Response<WebServiceCmdResponse<CountResultDTO>>> sendCouponEmail(@Field("orderGuid") String orderGuid, @Field("sequenceNumList") String couponNoList, @Field("email") String email);

    /**
     * Same fields as the email call, with mobile and a changePhone string in place of email.
     */
    @FormUrlEncoded
    @POST("/WebService/sso/MemberService.asmx/SendPponCouponSMS")
    Single<Response<WebServiceCmdResponse<CountResultDTO>>> sendCouponSms(@Field("orderGuid") String orderGuid, @Field("sequenceNumList") String couponNoList, @Field("mobile") String mobile, @Field("changePhone") String changePhone);

    /**
     * The envelope is the raw type, with no payload class given.
     */
    @POST("/api/Fami/ConfirmExchangeAndLock")
    Single<Response<WebApiCmdResponse>> confirmExchangeAndLock(@Body CodeLockBodyDTO body);

    /**
     * ConfirmRefundRequest is serialized as the body, and the result decodes into RefundResultDTO.
     */
    @POST("/api/UserRefund/ConfirmRefund")
    Single<Response<WebApiCmdResponse<RefundResultDTO>>> confirmRefund(@Body ConfirmRefundRequest request);

    // 抓取退貨相關資料
    @FormUrlEncoded
    @POST("/api/UserRefund/IsAllowRefund")
    Single<Response<WebApiCmdResponse<RefundRequestDTO>>> isAllowRefund(@Field("OrderId") String orderId);

    /**
     * The field is sent as OrderGuid, although the parameter is named orderId.
     */
    @FormUrlEncoded
    @POST("/api/UserRefund/IsShowCreditNote")
    Single<Response<WebApiCmdResponse<Boolean>>> isShowCreditNote(@Field("OrderGuid") String orderId);

    /**
     * A GET call with isToShopOrder as a query pair; like the form fields, it is text.
     */
    @GET("/api/UserRefund/GetRefundReason")
    Single<Response<WebApiCmdResponse<List<ReturnReasonDTO>>>> getRefundReasons(@Query("isToShopOrder") String isToShopOrder);

    @GET("/api/UserRefund/BankInfoGetMainList")
    Single<Response<WebApiCmdResponse<List<BankDTO>>>> getBankList();

    /**
     * bankgroup is sent as the bankNo query value.
     */
    @GET("/api/UserRefund/BankInfoGetBranchList")
    Single<Response<WebApiCmdResponse<List<BankDTO>>>> getBankBranchList(@Query("bankNo") String bankgroup);

    /**
     * Shares its path with getServiceMessageCategoryById, but this call posts DefaultParams as a
     * body while that one posts a categoryId form field.
     */
    @POST("/api/UserService/GetServiceMessageCategory")
    Single<Response<WebApiCmdResponse<CSMessageCategoryDTO>>> getServiceMessageCategory(@Body DefaultParams param);

    // 送出客服 FAQ 問題
    @FormUrlEncoded
    @POST("/api/UserService/SaveServiceMessage")
    Single<Response<WebApiCmdResponse<CSMailResultDTO>>> saveServiceMessage(
            @Field("Name") String name,
            @Field("Phone") String phone,
            @Field("Email") String mail,
            @Field("OrderId") String orderGuid,
            @Field("CategoryId") String categorId,
            @Field("SubCategoryId") String subCategoryId,
            @Field("Message") String message
    );

    @FormUrlEncoded
    @POST("/api/UserService/GetServiceMessageCategory")
    Single<Response<WebApiCmdResponse<CSMessageCategoryDTO>>> getServiceMessageCategoryById(@Field("categoryId") String categoryId);

    /**
     * Gift variant of getHiLifePincode, with the same fields plus asCode.
     */
    @FormUrlEncoded
    @POST("/api/mgm/GetHiLifePincodeByGift")
    Single<Response<WebApiCmdResponse<List<HiLifeCodeDTO>>>> getHiLifePincodeByGift(@Field("orderGuid") String orderGuid, @Field("exchangeCount") String exchangeCount, @Field("asCode") String asCode);

    /**
     * Like getFamiGroupBarcodeByGift without asCode and on the Fami path; isCoupon again goes out
     * as CouponType.
     */
    @FormUrlEncoded
    @POST("/api/Fami/GetFamiGroupBarcode")
    Single<Response<WebApiCmdResponse<List<FamiCodeDTO>>>> getFamiGroupBarcode(@Field("orderGuid") String orderGuid, @Field("CouponType") String isCoupon, @Field("exchangeCount") String exchangeCount);
}
