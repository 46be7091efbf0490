package com.cysario.fly.e7lifepay.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The body of a wallet bank call: the token's Code and the request's JSON, AES-encrypted.
 */
public class AESDTO implements Serializable {

    @SerializedName("Code")
    private String code;

    @SerializedName("Data")
    private String data;

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(String data) {
        this.data = data;
    }
}
