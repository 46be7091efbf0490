package com.cysario.fly.compatibility.favorite;

import android.app.Activity;

import com.teldebex.e7plife.common.account.AccountLoginHelper;

/**
 * Loads a logged-in member's favourite voucher events of one type for OrdersCouponListActivity and
 * hands them to its list, or shows the screen's network warning when they can't be had. None of
 * the app's services (ServiceRegistry) serves voucher events, so the load reports failure, as the
 * other voucher screens' loads (compatibility/coupon/CouponLoadTask) do.
 */
class OrdersCouponLoader {
    private final Activity activity;
    private final OrdersCouponListActivity host;
    private int couponType;

    OrdersCouponLoader(Activity activity, OrdersCouponListActivity host, AccountLoginHelper loginHelper) {
        this.activity = activity;
        this.host = host;
    }

    OrdersCouponLoader setCouponType(int couponType) {
        this.couponType = couponType;
        return this;
    }

    void execute(Void... params) {
        host.progressDialog.show();
        onLoaded(false);
    }

    private void onLoaded(boolean success) {
        if (activity.isFinishing()) return;
        host.progressDialog.dismiss();
        if (!success) {
            host.dialogHelper.setCancelButton().show();
        }
        host.updateCouponList();
    }
}
