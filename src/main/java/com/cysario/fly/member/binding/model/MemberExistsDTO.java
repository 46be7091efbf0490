/*
 * Carries the three flags of the member-existence reply, which the binding presenter checks in
 * order: source exists, exists, then activated.
 */
package com.cysario.fly.member.binding.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MemberExistsDTO implements Serializable {
    @SerializedName("Exists")
    private boolean isExists;
    @SerializedName("SourceExists")
    private boolean isSourceExists;
    /**
     * Gson fills this field only when the JSON key matches exactly, spelling included. A missing
     * key leaves it false.
     */
    @SerializedName("Activiate")
    private boolean isActiviate;

    public boolean isActiviate() {
        return isActiviate;
    }

    public boolean isExists() {
        return isExists;
    }

    public boolean isSourceExists() {
        return isSourceExists;
    }
}
