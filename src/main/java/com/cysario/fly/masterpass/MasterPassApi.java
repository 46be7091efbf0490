/*
 * Declares the Retrofit endpoints for the wallet feature: two GET queries, keyed by app version
 * and user id, that read and cancel the account's binding, and a POST that runs the pre-checkout
 * step for a token. Each call yields an RxJava Single of the raw Retrofit Response, so callers
 * check the HTTP status and the wrapped body themselves.
 */
package com.cysario.fly.masterpass;

import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.masterpass.model.BindingStatusDTO;
import com.cysario.fly.masterpass.model.MasterPassPreCheckoutDTO;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MasterPassApi {

    @GET("/webservice/sso/MemberService.asmx/MasterPassBindingStatus")
    Single<Response<WebServiceCmdResponse<BindingStatusDTO>>> fetchBindingStatus(@Query("appVersion") String appVersion,
                                                                                              @Query("userId") String userId);

    @GET("/webservice/sso/MemberService.asmx/MasterPassBindingCancel")
    Single<Response<WebServiceCmdResponse<String>>> cancelBinding(@Query("appVersion") String appVersion,
                                                                     @Query("userId") String userId);

    /**
     * The token fills the {token} path segment, and the shared default parameters travel in the
     * request body.
     */
    @POST("/api/Masterpass/MasterpassPrecheckout/{token}")
    Single<Response<WebServiceCmdResponse<MasterPassPreCheckoutDTO>>> precheckout(@Path("token") String token,
                                                                           @Body DefaultParams params);

}
