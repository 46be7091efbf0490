package com.cysario.fly.app.network.retrofit;

import com.cysario.fly.common.model.ResponseInfo;
import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every answer of the app's server: {"Code": n, "Data": ..., "Message": "...",
 * "Version": {"Item": ..., "Version": ...}}. Which Code means success is the subclass's rule.
 */
public class BaseCmdResponse<T> {
    @SerializedName("Code")
    private int code;

    @SerializedName("Data")
    private T data;

    @SerializedName("Message")
    private String message;

    @SerializedName("Version")
    private ResponseInfo version;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public ResponseInfo getVersion() {
        return version;
    }

    /** True when the answer carries data. */
    public boolean isDataValid() {
        return data != null;
    }
}
