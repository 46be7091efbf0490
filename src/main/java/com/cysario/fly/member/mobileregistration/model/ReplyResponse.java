/*
 * Gson-mapped reply with a numeric code, message and user name. Reply starts at -1, and Gson keeps
 * that value when the JSON omits Reply because it builds the object through the no-argument
 * constructor.
 */
package com.cysario.fly.member.mobileregistration.model;

import com.google.gson.annotations.SerializedName;

public class ReplyResponse {
    @SerializedName("Reply")
    private int reply = -1;
    @SerializedName("ReplyMessage")
    private String replyMessage;
    @SerializedName("UserName")
    private String userName;

    public int getReply() {
        return reply;
    }

    public String getReplyMessage() {
        return replyMessage;
    }
}
