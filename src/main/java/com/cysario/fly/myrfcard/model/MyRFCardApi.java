package com.cysario.fly.myrfcard.model;

import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;

import io.reactivex.Single;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The server's "my cards" calls: the member's card list, removing cards, saving their order. */
public interface MyRFCardApi {

    /** The member's cards (and the promo groups not held) in the given order (MyRFCardSequenceEnum). */
    @FormUrlEncoded
    @POST("/WebService/PcpService.asmx/UserMembershipCardList")
    Single<Response<WebServiceCmdResponse<MemberShipCardlistDTO>>> getUserCardList(
            @Field("sequence") String sequence,
            @Field("latitude") String latitude,
            @Field("longitude") String longitude,
            @Field("cityId") String cityId);

    /** @param userCardIds a JSON array of user card ids, e.g. "[1001101]" */
    @FormUrlEncoded
    @POST("/WebService/PcpService.asmx/DeleteUserMembershipCard")
    Single<Response<WebServiceCmdResponse<Object>>> deleteUserCards(
            @Field("userCardIds") String userCardIds);

    /** @param userCardIds the member's user card ids in their new order, as a JSON array */
    @FormUrlEncoded
    @POST("/WebService/PcpService.asmx/SetUserMembershipCardSequence")
    Single<Response<WebServiceCmdResponse<MemberShipCardlistDTO>>> setUserCardSequence(
            @Field("userCardIds") String userCardIds);
}
