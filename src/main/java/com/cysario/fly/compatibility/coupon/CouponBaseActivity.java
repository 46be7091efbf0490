package com.cysario.fly.compatibility.coupon;

import com.cysario.fly.BaseActivity;

/**
 * The base of the older voucher-event screens (coupon content, its gallery, stores and
 * description, a seller's coupon list).
 */
public class CouponBaseActivity extends BaseActivity {
}
