/*
 * Receives raw response text; implementations decode it and keep the result for later reads.
 */
package com.cysario.fly.app.network;

/**
 * 網路回覆物件處理
 */
public interface ResponseCallback {
    void onResponse(String response);

    /** 依請求類型判斷代表成功的Code */
    void onResponseWithType(String response, NetRequestType type);
}
