package com.cysario.fly.deal.filter.model;

/** A channel whose built-in options update() replaces with the ones of another (e.g. loaded) channel. */
public interface CouponRegion extends FilterChannel {
    void update(CouponRegion couponRegion);
}
