package com.cysario.fly.message;

import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.message.model.MessageCollectionDTO;

import io.reactivex.Single;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit service of the message centre. Messages belong to the device (deviceId), like
 * RemoveMessage of MessageRemovePresenter on the same web service.
 */
public interface MessageService {

    @FormUrlEncoded
    @POST("/WebService/sso/MemberService.asmx/GetMessageList")
    Single<Response<WebServiceCmdResponse<MessageCollectionDTO>>> getMessageList(@Field("deviceId") String deviceId);

    /**
     * triggerType tells how the message was opened (from the list, or from a push).
     */
    @FormUrlEncoded
    @POST("/WebService/sso/MemberService.asmx/SetMessageRead")
    Single<Response<WebServiceCmdResponse>> markMessageRead(@Field("deviceId") String deviceId,
                                                            @Field("messageId") String messageId,
                                                            @Field("triggerType") String triggerType);
}
