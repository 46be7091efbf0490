/*
 * Builds an uncached request to the ComplexVerifyCoupon path with the order GUID, verify count and
 * store code. It runs the request through a StatusCodeTask on AsyncTask's shared thread pool, so
 * writeOff returns at once. The response handler is given type tokens for WriteOffResultDTO and
 * Void, which set the result types the listener sees.
 */
package com.cysario.fly.order.ordercontent.model;

import android.os.AsyncTask;

import com.cysario.fly.app.network.DataErrorResponseHandler;
import com.cysario.fly.app.network.NetRequest;
import com.cysario.fly.app.network.StatusCodeTask;
import com.cysario.fly.app.utility.LogUtils;
import com.google.gson.reflect.TypeToken;

public class WriteOffControllerImpl implements WriteOffController {

    private StatusCodeTask<WriteOffResultDTO, Void> task;
    private WriteOffListener listener;

    @Override
    public void writeOff(String orderId, int verifyCount, String verifyStoreCode, WriteOffListener listener) {
        try {
            NetRequest.NetRequestBuilder builder = new NetRequest.NetRequestBuilder();
            builder.setPath("/api/VerifyService/ComplexVerifyCoupon");
            builder.setUseCache(false);
            builder.putParam("orderGuid", orderId);
            // All parameters are strings, so the count is sent as its decimal text, for example 3
            // as "3".
            builder.putParam("verifyCount", String.valueOf(verifyCount));
            builder.putParam("verifyStoreCode", verifyStoreCode);
            NetRequest request = builder.build();

            DataErrorResponseHandler<WriteOffResultDTO, Void> responseHandler = new DataErrorResponseHandler<WriteOffResultDTO, Void>(
                    new TypeToken<WriteOffResultDTO>() {
                    },
                    new TypeToken<Void>() {
                    }
            );

            this.listener = listener;
            // Each call replaces the stored task, so only the latest one stays reachable from this
            // object.
            task = new StatusCodeTask<>(request, responseHandler, this.listener);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            // Failures while building or starting the request are only logged; this method makes
            // no listener call in that case.
            LogUtils.logException(e);
        }
    }

}
