/*
 * Carries one coupon's id, its pincode and a list of barcode strings, read and written by Gson
 * under the capitalised JSON keys Barcode, CouponId and Pincode. It has plain getters and setters
 * only, and no field is checked.
 */
package com.cysario.fly.order.ordercontent.fmcoffee.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FamiCodeDTO implements Serializable {

    /**
     * A list, so one coupon can carry several barcode strings; null when the key is absent.
     */
    @SerializedName("Barcode")
    private List<String> Barcode;
    @SerializedName("CouponId")
    private String CouponId;
    @SerializedName("Pincode")
    private String Pincode;

    public List<String> getBarcode() {
        return Barcode;
    }

    public String getCouponId() {
        return CouponId;
    }

    public String getPincode() {
        return Pincode;
    }

    public void setBarcode(List<String> list) {
        Barcode = list;
    }

    public void setCouponId(String couponId) {
        CouponId = couponId;
    }

    public void setPincode(String pincode) {
        Pincode = pincode;
    }
}
