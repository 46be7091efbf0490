package com.cysario.fly.deal.coupon;

import java.io.Serializable;

/** A seller shown in the coupon list's header pager; its id opens its coupons. */
public class RecommendedSeller implements Serializable {
    private String id;
    private String name;
    private String imagePath;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImagePath() {
        return imagePath;
    }
}
