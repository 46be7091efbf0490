/*
 * Gson model that reads the ReplyType key into replyType, which stays -1 when the key is absent.
 */
package com.cysario.fly.member.registration.model;

import com.google.gson.annotations.SerializedName;

public class RegistrationReply {

    @SerializedName("ReplyType")
    int replyType = -1;

    public int getReplyType() {
        return replyType;
    }
}
