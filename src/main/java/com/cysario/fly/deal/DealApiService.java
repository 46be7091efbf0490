package com.cysario.fly.deal;

import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.deal.channel.model.CategoryDTO;
import com.cysario.fly.deal.channel.model.RFCardFilterData;
import com.cysario.fly.deal.product.model.ProductListDTO;
import com.cysario.fly.deal.product.productcontent.model.ComboDealDTO;
import com.cysario.fly.deal.product.productcontent.model.ProductDetailDTO;
import com.cysario.fly.deal.product.productcontent.model.ProductDetailRequest;
import com.google.gson.JsonObject;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 商品 API
 */

public interface DealApiService {

    /**
     * 商品列表
     *
     * @param channelId 頻道頁 id
     * @param areaId 地區 id
     * @param categories 分類 id
     * @param sortBy 排序項目
     * @param filters 篩選項目
     * @param getAll 是否取得全部商品
     * @param startIndex 起始位置
     */
    @FormUrlEncoded
    @POST("/api/PponDealService/PponDealSynopsesGetList/{token}")
    Single<Response<WebApiCmdResponse<ProductListDTO>>> getDealSynopses(
            @Path("token")String token,
            @Field("channelId")String channelId,
            @Field("areaId")String areaId,
            @Field("categories")String categories,
            @Field("sortBy")String sortBy,
            @Field("filters")String filters,
            @Field("getAll")String getAll,
            @Field("startIndex")String startIndex);

    /** The same deal list with its Data left as JSON, for lists that read it as their own rows (FamilyMart). */
    @FormUrlEncoded
    @POST("/api/PponDealService/PponDealSynopsesGetList/{token}")
    Single<Response<WebApiCmdResponse<JsonObject>>> getDealSynopsesJson(
            @Path("token")String token,
            @Field("channelId")String channelId,
            @Field("areaId")String areaId,
            @Field("categories")String categories,
            @Field("sortBy")String sortBy,
            @Field("filters")String filters,
            @Field("getAll")String getAll,
            @Field("startIndex")String startIndex);


    /**
     * 商品推薦 ＝ 猜您喜歡
     */
    @FormUrlEncoded
    @POST("/api/PponDealService/GetRecommendDealListByBid/{token}")
    Single<Response<WebApiCmdResponse<ProductListDTO>>> getRecommendDeals(
            @Path("token")String token,
            @Field("bid")String bid,
            @Field("type")String type);

    /**
     * 商品頁詳細資訊
     */
    @POST("/api/PponDealService/PponDealGetByBidJSon/{token}")
    Single<Response<WebApiCmdResponse<ProductDetailDTO>>> getPponDealByBid(
            @Path("token")String token,
            @Body ProductDetailRequest request);


    /**
     * 好康的 RF 卡篩選資料
     */
    @FormUrlEncoded
    @POST("/WebService/PcpService.asmx/MembershipCardQueryData")
    Single<Response<WebServiceCmdResponse<RFCardFilterData>>> queryRfCardFilter(@Field("emptyField") String emptyField);


    /**
     * 好康 channel categories data
     */
    @GET("/api/ppon/PponChannelCategoryData/{token}")
    Single<Response<WebApiCmdResponse<CategoryDTO>>> getChannelCategories(@Path("token") String token, @Query("ApiVersion") String version);


    /**
     * 好康 Combo deals
     */
    @FormUrlEncoded
    @POST("/WebService/PponDealService.asmx/ComboDealMainGetByMainDealId")
    Single<Response<WebServiceCmdResponse<ComboDealDTO>>> getComboDeals(@Field("bid") String bid);
}
