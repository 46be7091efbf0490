/*
 * Retrofit call that fetches all cities with their townships in one response envelope.
 */
package com.cysario.fly.location;

import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;

import io.reactivex.Single;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.POST;

public interface CityListApi {
    @POST("/api/location/CityListWithTownship")
    Single<Response<WebApiCmdResponse<List<CityDTO>>>> fetchCityList();
}
