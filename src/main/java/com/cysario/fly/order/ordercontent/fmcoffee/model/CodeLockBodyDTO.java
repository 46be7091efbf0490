/*
 * Holds a list of coupon id strings together with an order GUID, mapped by Gson to the JSON keys
 * couponIdList and orderGuid. It is Serializable, so it can travel in a Bundle or an Intent.
 */
package com.cysario.fly.order.ordercontent.fmcoffee.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CodeLockBodyDTO implements Serializable {

    @SerializedName("couponIdList")
    private List<String> couponIdList;

    @SerializedName("orderGuid")
    private String orderGuid;

    public List<String> getCouponIdList() {
        return this.couponIdList;
    }

    public String getOrderGuid() {
        return this.orderGuid;
    }

    public void setCouponIdList(List<String> list) {
        this.couponIdList = list;
    }

    public void setOrderGuid(String orderGuid) {
        this.orderGuid = orderGuid;
    }
}
