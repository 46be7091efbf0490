/*
 * Gson-mapped group of gateway coupons: a group type, a count and the entries under CouponList.
 */
package com.cysario.fly.order.ordergateway.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderGatewayResponse {

    @SerializedName("Count")
    private int count;

    @SerializedName("GroupType")
    private int groupType;

    @SerializedName("CouponList")
    public ArrayList<OrderGatewayDTO> couponList;

    /**
     * Returns the list held by this object, not a copy; Gson leaves it null when CouponList is
     * missing.
     */
    public ArrayList<OrderGatewayDTO> getCouponList() {
        return couponList;
    }

    public int getGroupType() {
        return groupType;
    }
}
