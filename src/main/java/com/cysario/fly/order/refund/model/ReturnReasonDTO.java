/*
 * Gson-mapped return reason, made of a text under ReasonText and a boolean under
 * IsNeedOtherReason.
 */
package com.cysario.fly.order.refund.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReturnReasonDTO implements Serializable {
    /**
     * Null when the ReasonText key is missing from the JSON.
     */
    @SerializedName("ReasonText")
    private String ReasonText;
    /**
     * A primitive boolean, so a response without IsNeedOtherReason reads as false.
     */
    @SerializedName("IsNeedOtherReason")
    private boolean IsNeedOtherReason;

    public String getReasonText() {
        return ReasonText;
    }

    public void setReasonText(String ReasonText) {
        this.ReasonText = ReasonText;
    }

    public boolean isNeedOtherReason() {
        return IsNeedOtherReason;
    }

    public void setIsNeedOtherReason(boolean isNeedOtherReason) {
        IsNeedOtherReason = isNeedOtherReason;
    }

}
