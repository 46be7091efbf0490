/*
 * Retrofit interface for a form-encoded POST that refreshes an order's coupon QR code. It sends
 * the order GUID and sequence number and returns an RxJava Single of the wrapped response.
 */
package com.cysario.fly.shinkong;

import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.shinkong.model.ShinkongQRcodeDTO;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ShinkongCouponApi {
    @FormUrlEncoded
    @POST("WebService/ZeroPayService.asmx/RefreshSKMCoupon")
    Single<Response<WebServiceCmdResponse<ShinkongQRcodeDTO>>> refreshCoupon(
            @Field("OrderGuid") String guid,
            @Field("SequenceNumber") String sequenceNumber);
}
