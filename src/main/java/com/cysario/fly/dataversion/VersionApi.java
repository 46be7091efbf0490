/*
 * Retrofit interface for the version check: requestVersion POSTs the VersionRequest as the JSON
 * body and emits the whole HTTP Response wrapping the parsed result.
 */
package com.cysario.fly.dataversion;

import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.dataversion.model.VersionCheckResponse;
import com.cysario.fly.dataversion.model.VersionRequest;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface VersionApi {

    @POST("/api/application/Version")
    Single<Response<WebApiCmdResponse<VersionCheckResponse>>> requestVersion(@Body VersionRequest request);
}
