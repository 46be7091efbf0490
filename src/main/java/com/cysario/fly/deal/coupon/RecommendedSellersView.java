package com.cysario.fly.deal.coupon;

import java.util.List;

/** The coupon list page's header pager of recommended sellers. */
public interface RecommendedSellersView {
    void showRecommendedSellers(List<RecommendedSeller> sellers);
}
