/*
 * Declares the Retrofit endpoints for the member QR-code flow. Each call is a form-encoded POST
 * that yields one RxJava Single wrapping the full HTTP Response and the server's WebApiCmdResponse
 * envelope. Callers must check both the HTTP status and the envelope before using the data.
 */
package com.cysario.fly.myqrcode;

import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.event.model.EventInfoDTO;
import com.cysario.fly.myqrcode.model.UserStatusResultDTO;
import com.cysario.fly.myqrcode.model.UserTokenResultDTO;

import io.reactivex.Single;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface MyQrCodeApi {
    
    /**
     * This call uses the raw envelope type, because only its status matters to callers, not any
     * payload.
     */
    @FormUrlEncoded
    @POST("/api/pcp/AcceptMemberShipCard")
    Single<Response<WebApiCmdResponse>> acceptMemberShipCard(@Field("token") String token);

    /**
     * 輪詢狀態
     * @param token token
     */
    @FormUrlEncoded
    @POST("/api/pcp/PollUserStatus")
    Single<Response<WebApiCmdResponse<UserStatusResultDTO>>> pollUserStatus(@Field("token") String token);

    /**
     * 取得推薦策展
     */
    @FormUrlEncoded 
    @POST("/api/pcp/GetRecommendCurations/{OAuthToken}")
    Single<Response<WebApiCmdResponse<List<EventInfoDTO>>>> getRecommendCurations(
            @Path("OAuthToken") String OAuthToken,
            @Field("token")String token
    );

    /**
     * 取得 token
     */
    @FormUrlEncoded
    @POST("/api/pcp/GetUserToken")
    Single<Response<WebApiCmdResponse<UserTokenResultDTO>>> getUserToken(
            @Field("groupId") String groupId);

}
