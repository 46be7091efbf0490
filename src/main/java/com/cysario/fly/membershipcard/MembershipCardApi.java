/*
 * Declares the Retrofit endpoints for membership card group lists, filter data, brands, per-card
 * offer, point and deposit data, joining a card, agreeing to the terms and fetching the card
 * terms. Every call except the last posts URL-encoded form fields, and all of their values are
 * strings, so callers convert numbers and booleans first. Each call returns an RxJava Single of a
 * Retrofit Response, so an HTTP error status still arrives as a successful emission, and callers
 * must check isSuccessful and the wrapped command response themselves.
 */
package com.cysario.fly.membershipcard;

import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.deal.channel.model.RFCardFilterData;
import com.cysario.fly.membershipcard.brand.model.MembershipCardBrandDTO;
import com.cysario.fly.membershipcard.card.model.MembershipCardOfferDTO;
import com.cysario.fly.membershipcard.deposit.model.MembershipCardDepositDTO;
import com.cysario.fly.membershipcard.model.MembershipCardGroupListDTO;
import com.cysario.fly.membershipcard.point.model.MembershipCardPointDTO;
import com.cysario.fly.myqrcode.model.CopyrightContentDTO;

import io.reactivex.Single;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Each path begins with a slash, so Retrofit resolves it against the host root of the base URL and
 * drops any path in that base URL. Only getMembershipCardAgreement sends an object, its
 * DefaultParams, as the request body through the configured converter instead of as form fields.
 * agreeMembershipCard and applyCardByGroupIdV2 use the raw wrapper types with no data type.
 * Network failures, unlike HTTP error codes, end the Single with an error.
 */
public interface MembershipCardApi {

    /**
     * 一般類別列表
     * @param regionId 地區
     * @param category 類別
     * @param orderBy 排序
     * @param latitude 使用者緯度
     * @param longitude 使用者經度
     * @param imageSize 圖片大小
     * @param getAll 是否取得全部
     * @param startIndex 開始的項目
     */
    @FormUrlEncoded
    @POST("/WebService/PcpService.asmx/MembershipCardGroupListV2")
    Single<Response<WebServiceCmdResponse<MembershipCardGroupListDTO>>> getMembershipCardGroupListV2(
            @Field("regionId") String regionId,
            @Field("category") String category,
            @Field("orderBy") String orderBy,
            @Field("latitude") String latitude,
            @Field("longitude") String longitude,
            @Field("imageSize") String imageSize,
            @Field("getAll") String getAll,
            @Field("startIndex") String startIndex);

    /**
     * 更新使用者是否同意條款
     */
    @FormUrlEncoded
    @POST("/WebService/PcpService.asmx/AgreeMembershipCard")
    Single<Response<WebServiceCmdResponse>> agreeMembershipCard(
            @Field("isAgree") String isAgree
    );

    /**
     * 一般類別列表 篩選資料
     */
    @FormUrlEncoded
    @POST("/WebService/PcpService.asmx/MembershipCardQueryData")
    Single<Response<WebServiceCmdResponse<RFCardFilterData>>> getMembershipCardQueryData(
            @Field("emptyField") String emptyField
    );

    /**
     * 一般類別列表 品牌列表
     * @param isAll 是否取得全部
     */
    @FormUrlEncoded
    @POST("/WebService/PcpService.asmx/MembershipCardBrandList")
    Single<Response<WebServiceCmdResponse<List<MembershipCardBrandDTO>>>> getMembershipCardBrandList(
            @Field("isAll") String isAll
    );

    /**
     * 會員卡優惠資料
     */
    @FormUrlEncoded
    @POST("/WebService/PcpService.asmx/MembershipCardOffer")
    public Single<Response<WebServiceCmdResponse<MembershipCardOfferDTO>>> getMembershipCardOffer(
            @Field("groupId") String groupId);

    /**
     * 會員卡點數資料
     */
    @FormUrlEncoded
    @POST("/WebService/PcpService.asmx/MembershipCardPoint")
    public Single<Response<WebServiceCmdResponse<MembershipCardPointDTO>>> getMembershipCardPoint(
            @Field("groupId") String groupId);

    /**
     * 會員卡儲值資料
     */
    @FormUrlEncoded
    @POST("/WebService/PcpService.asmx/MembershipCardDeposit")
    public Single<Response<WebServiceCmdResponse<MembershipCardDepositDTO>>> getMembershipCardDeposit(
            @Field("groupId") String groupId);

    /**
     * 加入會員
     */
    @FormUrlEncoded
    @POST("/WebService/PcpService.asmx/ApplyCardByGroupIdV2")
    public Single<Response<WebApiCmdResponse>> applyCardByGroupIdV2(
            @Field("groupId") String groupId);

    /**
     * 取得會員卡使用條款
     */
    @POST("/api/PCP/GetMemberShipCardAgreement")
    public Single<Response<WebApiCmdResponse<CopyrightContentDTO>>> getMembershipCardAgreement(
            @Body DefaultParams defaultParams);
}
