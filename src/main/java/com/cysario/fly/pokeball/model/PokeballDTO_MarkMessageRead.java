/*
 * Tells the server a message was read and records a source tag, launching nothing. The request is
 * asynchronous: it is subscribed on the IO scheduler and delivers results on the main thread. Both
 * callbacks are empty, so success and failure alike are ignored.
 */
package com.cysario.fly.pokeball.model;

import android.content.Context;
import android.content.Intent;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.DeepLinkUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.pokeball.PokeballType;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.observers.DisposableSingleObserver;

import retrofit2.Response;

public class PokeballDTO_MarkMessageRead extends PokeballDTO {

    public PokeballDTO_MarkMessageRead() {
        Type = PokeballType.MARK_MESSAGE_READ;
    }

    /**
     * MessageId and TriggerType default to 0 and are sent as decimal strings, e.g. 42 becomes
     * "42".
     */
    public int MessageId = 0;
    public int TriggerType = 0;

    @Override
    public String toString() {
        String content = super.toString();
        content += ", MessageId:" + MessageId;
        content += ", TriggerType:" + TriggerType;
        return content;
    }

    @Override
    public Intent execute(Context context) {

        // 將訊息狀態更新
        ServiceRegistry.getInstance().messageService
            .markMessageRead(SystemUtility.getDeviceId2(context), Integer.toString(MessageId),
                Integer.toString(TriggerType)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe(new DisposableSingleObserver<Response<WebServiceCmdResponse>>() {
                // Empty: an error from the server call is dropped without logging.
                @Override
                public void onError(Throwable paramThrowable) {

                }

                @Override
                public void onSuccess(Response<WebServiceCmdResponse> paramT) {

                }
            });
        // Runs right after the request is subscribed, not after it completes, so the tag is
        // recorded whether or not the call succeeds. It uses the application instance rather than
        // the passed context.
        DeepLinkUtils.recordRsrcFromUrl(FlyApp.getInstance(), "17_AppPush");

        return null;
    }

    public int getMessageId() {
        return MessageId;
    }

    public int getTriggerType() {
        return TriggerType;
    }

}
