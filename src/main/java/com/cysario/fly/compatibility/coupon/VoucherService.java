package com.cysario.fly.compatibility.coupon;

import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.deal.coupon.RecommendedSeller;
import com.cysario.fly.deal.coupon.SellerDTO;
import com.teldebex.e7plife.module.api.coupon.data.ApiVoucherEvent;
import com.teldebex.e7plife.module.api.coupon.data.ApiVoucherEventSynopses;
import com.teldebex.e7plife.module.api.coupon.data.ApiVoucherFavorite;
import com.teldebex.e7plife.module.api.coupon.data.ApiVoucherUserFavoriteState;

import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The old voucher web service: voucher events (with the logged-in member's favourite state), a
 * member's favourite and used vouchers, and the sellers that hold vouchers.
 */
public interface VoucherService {
    /** The fields of GetViewVoucherSellerByEventId.getParams. */
    @FormUrlEncoded
    @POST("/WebService/sso/VoucherService.asmx/GetViewVoucherSellerByEventId")
    Single<Response<WebServiceCmdResponse<ApiVoucherEvent>>> getViewVoucherSellerByEventId(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/WebService/sso/VoucherService.asmx/SetFavorite")
    Single<Response<WebServiceCmdResponse<ApiVoucherUserFavoriteState>>> setFavorite(@Field("voucherId") String voucherId, @Field("collectStatus") int collectStatus);

    @FormUrlEncoded
    @POST("/WebService/sso/VoucherService.asmx/UseCoupon")
    Single<Response<WebServiceCmdResponse<ApiVoucherUserFavoriteState>>> useCoupon(@Field("voucherId") String voucherId, @Field("orderStatus") int orderStatus);

    /** orderStatus (VoucherOrderStatus): Initial the member's collected vouchers, Used the used ones. */
    @FormUrlEncoded
    @POST("/WebService/sso/VoucherService.asmx/GetFavoriteVouchers")
    Single<Response<WebServiceCmdResponse<List<ApiVoucherFavorite>>>> getFavoriteVouchers(@Field("orderStatus") int orderStatus);

    /** Sellers with vouchers, of an event or of a category (near a point when one is given); an empty field is no filter. */
    @FormUrlEncoded
    @POST("/WebService/sso/VoucherService.asmx/GetSellers")
    Single<Response<WebServiceCmdResponse<List<SellerDTO>>>> getSellers(@Field("eventId") String eventId, @Field("categoryId") String categoryId,
                                                                         @Field("latitude") String latitude, @Field("longitude") String longitude);

    @POST("/WebService/sso/VoucherService.asmx/GetRecommendedSellers")
    Single<Response<WebServiceCmdResponse<List<RecommendedSeller>>>> getRecommendedSellers();

    @FormUrlEncoded
    @POST("/WebService/sso/VoucherService.asmx/GetSellerVouchers")
    Single<Response<WebServiceCmdResponse<List<ApiVoucherEventSynopses>>>> getSellerVouchers(@Field("sellerId") String sellerId);
}
