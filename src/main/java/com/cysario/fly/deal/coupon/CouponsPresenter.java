package com.cysario.fly.deal.coupon;

import com.cysario.fly.deal.filter.FilterSelections;
import com.google.android.gms.maps.model.LatLng;

/** Loads the coupon list page's sellers and recommended sellers. */
public interface CouponsPresenter {
    void setSellersView(SellersView view);

    void setRecommendedSellersView(RecommendedSellersView view);

    void loadSellers(FilterSelections selections);

    void loadRecommendedSellers();

    /** Sellers around a map point, for the coupon map. */
    void loadSellersNear(String categoryId, LatLng center);

    void cancel();

    void detachView(Object view);
}
