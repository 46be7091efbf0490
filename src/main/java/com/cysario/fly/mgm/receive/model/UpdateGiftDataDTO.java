/*
 * Carries one integer gift-update type code, serializable and mapped to JSON by Gson.
 */
package com.cysario.fly.mgm.receive.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpdateGiftDataDTO implements Serializable {

    /**
     * Gson reads and writes this field directly under the JSON key "Type", bypassing the
     * accessors.
     */
    @SerializedName("Type")
    int Type;

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }
}
