/*
 * Holds one refund request of an order as Gson reads it: request time, requested and returned
 * specs, a message, and how the refund was split. OrderDetailDTO keeps these under RefundLogList.
 */
package com.cysario.fly.order.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 退貨紀錄: one refund request of an order, its state and what was refunded how.
 */
public class OrdersRefundLogDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("RequestTime")
    private String mRequestTime;

    @SerializedName("RequestSpec")
    private String mRequestSpec;

    @SerializedName("ReturnedSpec")
    private String mReturnedSpec;

    @SerializedName("Message")
    private String mMessage;

    /**
     * Reuses PayInfoDTO, so each refund part has the same group, amount and type shape as a
     * payment part. It is null when the key is absent.
     */
    @SerializedName("RefundInfoList")
    private List<PayInfoDTO> mRefundInfoList;

    public String getRequestTime() {
        return mRequestTime;
    }

    public String getRequestSpec() {
        return mRequestSpec;
    }

    public String getReturnedSpec() {
        return mReturnedSpec;
    }

    public String getMessage() {
        return mMessage;
    }

    public List<PayInfoDTO> getRefundInfoList() {
        return mRefundInfoList;
    }
}
