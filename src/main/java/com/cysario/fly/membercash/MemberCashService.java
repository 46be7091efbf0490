/*
 * Retrofit interface that posts one form field to the member cash endpoint and returns the raw
 * Response inside a Single.
 */
package com.cysario.fly.membercash;

import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.membercash.model.MemberCashListDTO;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MemberCashService {

    /**
     * Wrapping the body in Response lets HTTP error statuses arrive in onSuccess, where the caller
     * checks them itself.
     */
    @FormUrlEncoded
    @POST("/WebService/sso/MemberService.asmx/GetMemberCashData")
    Single<Response<WebServiceCmdResponse<MemberCashListDTO>>>
    fetchMemberCashData(@Field("emptyField") String emptyField);
}
