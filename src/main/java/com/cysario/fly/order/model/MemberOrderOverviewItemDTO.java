package com.cysario.fly.order.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Count of the member's orders under one main filter (member centre).
 */
public class MemberOrderOverviewItemDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("MainFilterType")
    private int mMainFilterType;

    @SerializedName("OrderCount")
    private int mOrderCount;

    public int getMainFilterType() {
        return mMainFilterType;
    }

    public int getOrderCount() {
        return mOrderCount;
    }
}
