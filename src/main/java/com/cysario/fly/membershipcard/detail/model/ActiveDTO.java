/*
 * Gson-mapped pair of string lists, Active and Remark, used as the deposit activity content of
 * MembershipCardDetailDTO. Either list stays null when the JSON omits its key.
 */
package com.cysario.fly.membershipcard.detail.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ActiveDTO implements Serializable {
    @SerializedName("Active")
    private List<String> Active;
    @SerializedName("Remark")
    private List<String> Remark;

    public List<String> getActive() {
        return Active;
    }

    public List<String> getRemark() {
        return Remark;
    }

    public void setActive(List<String> value) {
        this.Active = value;
    }

    public void setRemark(List<String> value) {
        this.Remark = value;
    }
}
