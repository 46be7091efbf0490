package com.cysario.fly.deal.filter;

/** A region of the coupon channel, as found for the device's city. */
public interface CouponRegion extends FilterOption {
}
