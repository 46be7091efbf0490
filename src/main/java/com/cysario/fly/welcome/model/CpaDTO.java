/*
 * Gson-mapped serializable holder for one entry of the "CpaList" JSON array: a key string and an
 * expiry value. JSON names map to fields through @SerializedName, and fields missing from the JSON
 * stay null.
 */
package com.cysario.fly.welcome.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CpaDTO implements Serializable {
    @SerializedName("CpaKey")
    private String cpaKey;

    @SerializedName("ExpiredTime")
    private Long expiredTime;

    public String getCpaKey() {
        return cpaKey;
    }

    public Long getExpiredTime() {
        return expiredTime;
    }

    public void setCpaKey(String cpaKey) {
        this.cpaKey = cpaKey;
    }

    public void setExpiredTime(Long expiredTime) {
        this.expiredTime = expiredTime;
    }
}
