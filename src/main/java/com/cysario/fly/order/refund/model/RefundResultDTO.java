/*
 * Gson-mapped refund outcome: a success flag, a failure reason and a flag for showing a credit
 * note.
 */
package com.cysario.fly.order.refund.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RefundResultDTO implements Serializable {

    /**
     * Primitive booleans default to false, so a response without IsSuccess or IsShowCreditNote
     * reads as false.
     */
    @SerializedName("IsSuccess")
    private boolean isSuccess;

    @SerializedName("FailedReason")
    private String failedReason;

    @SerializedName("IsShowCreditNote")
    private boolean isShowCreditNote;

    /**
     * Null when FailedReason is absent; unlike OrderGatewayDTO.getName, there is no empty-string
     * fallback.
     */
    public String getFailedReason() {
        return failedReason;
    }

    public void setFailedReason(String failedReason) {
        this.failedReason = failedReason;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean success) {
        isSuccess = success;
    }

    public void setIsShowCreditNote(boolean showCreditNote) {
        isShowCreditNote = showCreditNote;
    }

    public boolean isShowCreditNote() {
        return isShowCreditNote;
    }

}
