package com.cysario.fly.deal.coupon;

import java.io.Serializable;

/**
 * A seller that holds coupons: one row of the coupon lists and one marker of the coupon map. Its id
 * is what CouponActionTask loads the seller's coupons by.
 */
public class SellerDTO implements Serializable {
	private String id;
	private String name;
	private double latitude;
	private double longitude;
	private int couponCount;
	private String couponContent;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getCouponCount() {
		return couponCount;
	}

	public String getCouponContent() {
		return couponContent;
	}
}
