/*
 * Gson-mapped reply to a code-send request. MobileRegisterPresenter reads sendCount and subtracts
 * it from its limit of 3 to show how many sends remain.
 */
package com.cysario.fly.member.mobileregistration.model;

import com.google.gson.annotations.SerializedName;

public class SmsSendResult {
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("sendCount")
    private int sendCount;
    @SerializedName("nextCanSendSmsTime")
    private String nextSendTime;

    public String getMobile() {
        return mobile;
    }

    public int getSendCount() {
        return sendCount;
    }
}
