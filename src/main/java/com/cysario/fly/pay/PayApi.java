/*
 * Declares the Retrofit endpoints the pay module calls, each returning an RxJava Single that wraps
 * the raw Retrofit Response, so callers check the HTTP status and the body themselves. The .asmx
 * web-service calls are form-encoded and are read as WebServiceCmdResponse. The form-encoded /api/
 * calls are read as WebApiCmdResponse. Both order calls take the whole order as one string field,
 * which PayFreeActivity fills with a Gson-serialized PaymentDTO.
 */
package com.cysario.fly.pay;

import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.pay.model.CheckOutDTO;
import com.cysario.fly.pay.model.DiscountAmountDTO;
import com.cysario.fly.pay.model.LinePayConfirmRequestDTO;
import com.cysario.fly.pay.model.LoveCodeDTO;
import com.cysario.fly.pay.model.PayFreeDealReplyDTO;
import com.cysario.fly.pay.model.PayReplyDTO;

import io.reactivex.Single;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Each method only describes its request; the base URL and the converters come from the Retrofit
 * instance that builds this interface.
 */
public interface PayApi
{
    /**
     * 取得 BID 的結帳資訊
     * Web Service API
     */
    @POST("/WebService/PponDealService.asmx/DealDataForCheckoutGetByBid")
    @FormUrlEncoded
    Single<Response<WebServiceCmdResponse<CheckOutDTO>>> getCheckoutByBid(
            @Field("bid") String bid);

    /**
     * 取得可用的愛心碼
     */
    @POST("/WebService/PponDealService.asmx/GetInvoiceLoveCode")
    @FormUrlEncoded
    Single<Response<WebServiceCmdResponse<List<LoveCodeDTO>>>> getLoveCodes(
            @Field("emptyField") String emptyField
    );

    /**
     * 下單結帳
     */
    @POST("/WebService/PayService.asmx/MakeOrderByApiUserV2")
    @FormUrlEncoded
    Single<Response<WebServiceCmdResponse<PayReplyDTO>>> makeOrderV2(
            @Field("dtoString") String dtoString
    );

    /**
     * 下單零元檔結帳
     */
    @POST("/WebService/ZeroPayService.asmx/MakeOrderByApiUser")
    @FormUrlEncoded
    Single<Response<WebServiceCmdResponse<PayFreeDealReplyDTO>>> makeZeroPayOrder(
            @Field("dtoString") String dtoString
    );

    /**
     * check visa card
     */
    @POST("/api/DiscountService/GetVisaCardCheck")
    @FormUrlEncoded
    Single<Response<WebApiCmdResponse<Object>>> checkVisaCard(
            @Field("cardnum") String cardnum);

    /**
     * 取折價券折扣金額
     * @param code 折價券代碼
     * @return DiscountAmountDTO
     */
    @POST("/api/DiscountService/GetDiscountAmount")
    @FormUrlEncoded
    Single<Response<WebApiCmdResponse<DiscountAmountDTO>>> getDiscountAmount(
            @Field("code") String code,
            @Field("bid") String bid
    );

    /**
     * Unlike the other calls, this one is not form-encoded: the DTO is written as the request body
     * by the Retrofit converter, but the reply is still read as a WebServiceCmdResponse.
     */
    @POST("/api/PayService/LinePayConfirm")
    Single<Response<WebServiceCmdResponse<PayReplyDTO>>> confirmLinePay(
            @Body LinePayConfirmRequestDTO requestDto);
}
