package com.cysario.fly.crm;

import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.crm.model.CRMCategoryDTO;
import com.cysario.fly.crm.model.CommunicateListDTO;
import com.cysario.fly.crm.model.CreateIssueRequest;
import com.cysario.fly.crm.model.CreateOrderIssueRequest;
import com.cysario.fly.crm.model.GetCommunicateListByOrderGuidRequest;
import com.cysario.fly.crm.model.GetCommunicateListByServiceNoRequest;
import com.cysario.fly.crm.model.IssueDataDTO;
import com.cysario.fly.crm.model.NtfyValueItemDTO;
import com.cysario.fly.crm.model.UpdateMemberInfoRequest;

import java.util.List;

import io.reactivex.Single;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit service of customer service (CRM): issue lists, question categories, the message
 * thread of an issue, new messages, the member's contact details and the unread-notice counts.
 * The member is the one of the session (Authorization header and cookies added by
 * RetrofitFactory).
 */
public interface CrmService {

    /**
     * type: CRMIssueType value (1 general issues, 2 order issues).
     */
    @FormUrlEncoded
    @POST("/api/CustomerService/GetIssueList")
    Single<Response<WebApiCmdResponse<IssueDataDTO>>> getIssueList(@Field("type") String type);

    /**
     * parentId: "null" for the categories of general issues, "1" for order issues.
     */
    @FormUrlEncoded
    @POST("/api/CustomerService/GetCategoryList")
    Single<Response<WebApiCmdResponse<CRMCategoryDTO>>> getCategoryList(@Field("parentId") String parentId);

    @POST("/api/CustomerService/GetCommunicateListByServiceNo")
    Single<Response<WebApiCmdResponse<CommunicateListDTO>>> getCommunicateListByServiceNo(@Body GetCommunicateListByServiceNoRequest request);

    @POST("/api/CustomerService/GetCommunicateListByOrderGuid")
    Single<Response<WebApiCmdResponse<CommunicateListDTO>>> getCommunicateListByOrderGuid(@Body GetCommunicateListByOrderGuidRequest request);

    @POST("/api/CustomerService/CreateIssue")
    Single<Response<WebApiCmdResponse<Object>>> createIssue(@Body CreateIssueRequest request);

    @POST("/api/CustomerService/CreateOrderIssue")
    Single<Response<WebApiCmdResponse>> createOrderIssue(@Body CreateOrderIssueRequest request);

    @POST("/api/CustomerService/UpdateMemberInfo")
    Single<Response<WebApiCmdResponse>> updateMemberInfo(@Body UpdateMemberInfoRequest request);

    @POST("/api/CustomerService/GetNtfyValues")
    Single<Response<WebApiCmdResponse<List<NtfyValueItemDTO>>>> getNtfyValues(@Body DefaultParams params);
}
