/*
 * Gson-mapped holder of two message strings read from the Used17PayMsg and UnUsed17PayMsg keys.
 * Unlike the other DTOs here, its getters return null when a key was absent.
 */
package com.cysario.fly.e7lifepay.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Use17PayMsgDTO implements Serializable {

    @SerializedName("Used17PayMsg")
    private String used17PayMsg;

    @SerializedName("UnUsed17PayMsg")
    private String unUsed17PayMsg;

    public String getUsed17PayMsg() {
        return used17PayMsg;
    }

    public String getUnUsed17PayMsg() {
        return unUsed17PayMsg;
    }

    public void setUnUsed17PayMsg(String unUsed17PayMsg) {
        this.unUsed17PayMsg = unUsed17PayMsg;
    }

    public void setUsed17PayMsg(String used17PayMsg) {
        this.used17PayMsg = used17PayMsg;
    }
}
