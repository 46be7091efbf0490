package com.cysario.fly.deal.coupon;

import android.os.Handler;
import android.os.Looper;

import com.cysario.fly.deal.filter.FilterSelections;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Presenter of the coupon list page. The app's API holds no seller-list or recommended-seller
 * service, so a seller load answers as failed (the page shows its RpcFailed notice) and the
 * recommended pager stays empty (hidden).
 */
public class CouponsPresenterImpl implements CouponsPresenter {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SellersView sellersView;
    private RecommendedSellersView recommendedView;

    public CouponsPresenterImpl(SellersView view) {
        this.sellersView = view;
    }

    @Override
    public void setSellersView(SellersView view) {
        this.sellersView = view;
    }

    @Override
    public void setRecommendedSellersView(RecommendedSellersView view) {
        this.recommendedView = view;
    }

    @Override
    public void loadSellers(FilterSelections selections) {
        if (sellersView != null) sellersView.onCouponsLoading();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (sellersView != null) sellersView.onLoadFailed();
            }
        });
    }

    @Override
    public void loadSellersNear(String categoryId, LatLng center) {
        loadSellers(null);
    }

    @Override
    public void loadRecommendedSellers() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (recommendedView != null) recommendedView.showRecommendedSellers(new ArrayList<RecommendedSeller>());
            }
        });
    }

    @Override
    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void detachView(Object view) {
        if (view == sellersView) sellersView = null;
        if (view == recommendedView) recommendedView = null;
    }
}
