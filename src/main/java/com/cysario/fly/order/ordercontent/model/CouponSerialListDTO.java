/*
 * Serializable holder for three strings, CouponSerialNumber, SortNumber and ComfrimNumber, with
 * plain getters and setters. Without SerializedName annotations, a Gson mapping would use these
 * field names exactly as spelled.
 */
package com.cysario.fly.order.ordercontent.model;

import java.io.Serializable;

public class CouponSerialListDTO implements Serializable {

	private String CouponSerialNumber;
    private String SortNumber;
    private String ComfrimNumber;

    public String getComfrimNumber() {
        return ComfrimNumber;
    }

    public String getCouponSerialNumber() {
        return CouponSerialNumber;
    }

    public String getSortNumber() {
        return SortNumber;
    }

    public void setComfrimNumber(String comfrimNumber) {
        this.ComfrimNumber = comfrimNumber;
    }

    public void setCouponSerialNumber(String couponSerialNumber) {
        this.CouponSerialNumber = couponSerialNumber;
    }

    public void setSortNumber(String sortNumber) {
        this.SortNumber = sortNumber;
    }
}
