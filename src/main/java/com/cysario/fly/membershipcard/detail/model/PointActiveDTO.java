/*
 * Gson-mapped point activity content: one collect-rule string plus lists of exchange rules and
 * remarks. Unlike ActiveDTO, its rule is a single string rather than a list. Each field stays null
 * when the JSON omits its key.
 */
package com.cysario.fly.membershipcard.detail.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PointActiveDTO implements Serializable {
    @SerializedName("CollectRule")
    private String CollectRule;
    @SerializedName("ExchangeRule")
    private List<String> ExchangeRule;
    @SerializedName("Remark")
    private List<String> Remark;

    public String getCollectRule() {
        return CollectRule;
    }

    public List<String> getExchangeRule() {
        return ExchangeRule;
    }

    public List<String> getRemark() {
        return Remark;
    }

    public void setCollectRule(String value) {
        this.CollectRule = value;
    }

    public void setExchangeRule(List<String> value) {
        this.ExchangeRule = value;
    }

    public void setRemark(List<String> value) {
        this.Remark = value;
    }
}
