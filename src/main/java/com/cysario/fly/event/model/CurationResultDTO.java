package com.cysario.fly.event.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer of a curation discount claim (EventApi.getCurationDiscountCode). Under command code 1010
 * the result code tells why it failed: 1 sold out, 2 already received, 3 other error.
 */
public class CurationResultDTO implements Serializable {
    @SerializedName("ResultCode")
    private int resultCode;

    public int getResultCode() {
        return resultCode;
    }
}
