package com.cysario.fly.event.model;

import com.cysario.fly.callback.LoadCallback;
import com.cysario.fly.deal.coupon.SellerDTO;

import java.util.List;

/** Hears the coupon sellers of an event an EventLoader loaded (loadCoupons). */
public interface EventCouponsCallback extends LoadCallback<List<SellerDTO>> {
}
