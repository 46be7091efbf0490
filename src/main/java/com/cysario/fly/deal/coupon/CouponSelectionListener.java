package com.cysario.fly.deal.coupon;

/**
 * The host of the coupon list page (DealsActivity): the page's map button asks it to show the
 * coupon map in place of the list.
 */
public interface CouponSelectionListener {
    void refreshNavigationList();
}
