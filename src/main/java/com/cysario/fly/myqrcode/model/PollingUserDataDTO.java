/*
 * Gson-mapped polling data: an action state, an expiry time kept as a string, a polling id and a
 * user card id.
 */
package com.cysario.fly.myqrcode.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PollingUserDataDTO implements Serializable {

    @SerializedName("Action")
    private PollUserStatusEnum Action;

    @SerializedName("ExpiredTime")
    private String ExpiredTime;

    /**
     * The field is named PollingCode but is bound to the JSON key PollingId.
     */
    @SerializedName("PollingId")
    private int PollingCode;

    @SerializedName("UserCardId")
    private int UserCardId;

    /**
     * Never returns null. When Action is missing or is a code Gson cannot match, Gson leaves it
     * null, and it is replaced by Undefined and stored.
     */
    public PollUserStatusEnum getAction() {
        if (Action == null) {
            Action = PollUserStatusEnum.Undefined;
        }
        return Action;
    }

    public String getExpiredTime() {
        return ExpiredTime;
    }

    public int getPollingCode() {
        return PollingCode;
    }

    public int getUserCardId() {
        return UserCardId;
    }

    public void setAction(PollUserStatusEnum action) {
        this.Action = action;
    }

    public void setExpiredTime(String expiredTime) {
        this.ExpiredTime = expiredTime;
    }

    public void setPollingCode(int pollingCode) {
        this.PollingCode = pollingCode;
    }

    public void setUserCardId(int userCardId) {
        this.UserCardId = userCardId;
    }
}
