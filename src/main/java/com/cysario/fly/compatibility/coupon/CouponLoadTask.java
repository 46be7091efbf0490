package com.cysario.fly.compatibility.coupon;

import android.app.Activity;
import android.view.View;

import com.teldebex.e7plife.module.api.coupon.data.ApiVoucherEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one voucher event for CouponContentActivity (params: the event's
 * GetViewVoucherSellerByEventId, and the AccountLoginHelper when logged in) and hands it to the
 * screen, or shows the screen's error dialog and refresh button when it can't be had. None of the
 * app's services (ServiceRegistry) serves voucher events, so the load reports failure.
 */
class CouponLoadTask {
    private final Activity activity;
    private final CouponContentActivity host;
    private final List<Object> params = new ArrayList<Object>();

    CouponLoadTask(Activity activity, CouponContentActivity host) {
        this.activity = activity;
        this.host = host;
    }

    CouponLoadTask addParam(Object param) {
        params.add(param);
        return this;
    }

    void execute() {
        host.refreshButton.setVisibility(View.GONE);
        host.progressDialog.show();
        onLoaded(null);
    }

    private void onLoaded(ApiVoucherEvent event) {
        if (activity.isFinishing()) return;
        host.progressDialog.dismiss();
        if (event == null) {
            host.refreshButton.setVisibility(View.VISIBLE);
            host.errorDialog.setCancelButton().show();
            return;
        }
        host.voucherEvent = event;
        host.initActionBar();
        host.bindViews();
        host.fillViews();
    }
}
