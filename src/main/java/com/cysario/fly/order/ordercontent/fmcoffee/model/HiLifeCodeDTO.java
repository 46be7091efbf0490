/*
 * Pairs a coupon id with a list of pincode strings, mapped by Gson to the JSON keys CouponId and
 * PincodeList. The fields keep their Java defaults, so either one is null when its key is missing.
 */
package com.cysario.fly.order.ordercontent.fmcoffee.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HiLifeCodeDTO implements Serializable {
    @SerializedName("CouponId")
    private String CouponId;
    @SerializedName("PincodeList")
    private List<String> PincodeList;

    public String getCouponId() {
        return CouponId;
    }

    public List<String> getPincodeList() {
        return PincodeList;
    }

    public void setCouponId(String couponId) {
        CouponId = couponId;
    }

    public void setPincodeList(List<String> list) {
        PincodeList = list;
    }
}
