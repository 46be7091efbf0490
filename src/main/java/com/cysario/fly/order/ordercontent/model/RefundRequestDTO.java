/*
 * Gson-mapped refund check holding an allowed flag and a failure reason string. The flag is a
 * primitive boolean, so when the key is missing it reads as false, meaning refund is not allowed.
 */
package com.cysario.fly.order.ordercontent.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RefundRequestDTO implements Serializable {

	@SerializedName("isAllowRefund")
    private boolean isAllowRefund;

    @SerializedName("failedReason")
    private String failedReason;

    public String getFailedReason() {
        return failedReason;
    }

    public boolean isAllowRefund() {
        return isAllowRefund;
    }

    public void setFailedReason(String failedReason) {
        this.failedReason = failedReason;
    }

    public void setIsAllowRefund(boolean isAllowRefund) {
        this.isAllowRefund = isAllowRefund;
    }

}
