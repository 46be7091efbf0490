package com.cysario.fly.deal.coupon;

import java.util.List;

/** The coupon list page as its presenter sees it: the sellers that hold coupons. */
public interface SellersView {
    void showSellers(List<SellerDTO> sellers);

    void onLoadFailed();

    /** A seller load has started (the coupon map shows nothing for it). */
    default void onCouponsLoading() {
    }
}
