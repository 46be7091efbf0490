/*
 * Gson fills this model from the sendCount and nextSendTime JSON keys, and only the send count has
 * a getter.
 */
package com.cysario.fly.mobileauth.model;

import com.google.gson.annotations.SerializedName;

/**
 * 簡訊發送狀態 Model
 */
public class SmsSendStatus {
    @SerializedName("sendCount")
    private int sendCount;

    public int getSendCount() {
        return sendCount;
    }

    @SerializedName("nextSendTime")
    private String nextSendTime;

}
