package com.cysario.fly.e7lifepay.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The wallet bank's session token (GetAuthToken): the AES key and IV that every later call
 * encrypts its Data with, and the Code sent beside it.
 */
public class AuthTokenDTO implements Serializable {

    @SerializedName("Key")
    private String key;

    @SerializedName("Iv")
    private String iv;

    @SerializedName("Code")
    private String code;

    public String getKey() {
        return key;
    }

    public String getIv() {
        return iv;
    }

    public String getCode() {
        return code;
    }
}
