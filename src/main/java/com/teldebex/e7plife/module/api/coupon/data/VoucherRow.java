package com.teldebex.e7plife.module.api.coupon.data;

import java.text.ParseException;

/** What a voucher list row shows (CouponListAdapter): the offer, its attention count and its last day. */
public interface VoucherRow {
    String getContents();

    int getAttentionCount();

    String getEndDate() throws ParseException;
}
