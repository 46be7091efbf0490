package com.teldebex.e7plife.module.api.orders.request;

import com.teldebex.e7plife.module.api.orders.CouponData;

import java.util.List;

/**
 * What the older screen sends to mail an order's coupons: the order, its coupons and the address.
 */
public class CouponEmailRequest {

    private String orderGuid;
    private List<CouponData> coupons;
    private String email;

    public String getOrderGuid() {
        return orderGuid;
    }

    public void setOrderGuid(String orderGuid) {
        this.orderGuid = orderGuid;
    }

    public List<CouponData> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<CouponData> coupons) {
        this.coupons = coupons;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
