package com.cysario.fly.compatibility.coupon;

import android.app.Activity;

import com.teldebex.e7plife.enumeration.NetworkService;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a logged-in member's voucher action for CouponContentActivity: SetFavorite (params:
 * AccountLoginHelper, FavoriteParams) flips the favorite icon, UseCoupon (AccountLoginHelper,
 * UseCouponParams) reloads the event. None of the app's services (ServiceRegistry) takes these
 * actions, so the call reports failure through the screen's error dialog.
 */
class CouponServiceTask {
    private final Activity activity;
    private final NetworkService.CouponService service;
    private final CouponContentActivity host;
    private final List<Object> params = new ArrayList<Object>();

    CouponServiceTask(Activity activity, NetworkService.CouponService service, CouponContentActivity host) {
        this.activity = activity;
        this.service = service;
        this.host = host;
    }

    CouponServiceTask addParam(Object param) {
        params.add(param);
        return this;
    }

    void execute() {
        host.progressDialog.show();
        onDone(false);
    }

    private void onDone(boolean success) {
        if (activity.isFinishing()) return;
        host.progressDialog.dismiss();
        if (!success) {
            host.errorDialog.setCancelButton().show();
            return;
        }
        switch (service) {
            case SetFavorite:
                host.isFavorite = !host.isFavorite;
                host.updateFavoriteIcon();
                break;
            case UseCoupon:
                host.reloadData();
                break;
        }
    }
}
