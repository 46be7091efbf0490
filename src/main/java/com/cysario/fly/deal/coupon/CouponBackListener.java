package com.cysario.fly.deal.coupon;

/**
 * The host of the coupon map page (DealsActivity): the page's list button asks it to show the
 * coupon list again.
 */
public interface CouponBackListener {
    void showCoupons();
}
