/*
 * Fetches one type of favourite voucher list on the io scheduler and reports on the main thread;
 * the type is chosen with setCouponType before execute. On a good answer the list is copied
 * straight into the host's couponList before onLoaded runs. onLoaded then closes the progress
 * dialog, shows the warning dialog on failure, and refreshes the host's list in either case.
 */
package com.cysario.fly.compatibility.favorite;

import android.app.Activity;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.teldebex.e7plife.common.account.AccountLoginHelper;
import com.teldebex.e7plife.module.api.coupon.data.ApiVoucherFavorite;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Loads a logged-in member's favourite voucher events of one type (VoucherService.getFavoriteVouchers)
 * for OrdersCouponListActivity and hands them to its list, or shows the screen's network warning
 * when they can't be had.
 */
class OrdersCouponLoader {
    private final Activity activity;
    private final OrdersCouponListActivity host;
    /**
     * Sent as the orderStatus field; stays 0 when setCouponType is not called.
     */
    private int couponType;

    OrdersCouponLoader(Activity activity, OrdersCouponListActivity host, AccountLoginHelper loginHelper) {
        this.activity = activity;
        this.host = host;
    }

    OrdersCouponLoader setCouponType(int couponType) {
        this.couponType = couponType;
        return this;
    }

    /**
     * The varargs are not read; the request depends only on couponType.
     */
    void execute(Void... params) {
        host.progressDialog.show();
        ServiceRegistry.getInstance().voucherService.getFavoriteVouchers(couponType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<List<ApiVoucherFavorite>>>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<List<ApiVoucherFavorite>>> response) {
                        boolean ok = response.isSuccessful() && response.body() != null && response.body().isResponseOK()
                                && response.body().isDataValid();
                        // On failure couponList keeps its earlier contents, so the refresh in
                        // onLoaded redraws the old list.
                        if (ok) host.couponList = new ArrayList<ApiVoucherFavorite>(response.body().getData());
                        onLoaded(ok);
                    }

                    @Override
                    public void onError(Throwable e) {
                        onLoaded(false);
                    }
                });
    }

    private void onLoaded(boolean success) {
        // When the screen is finishing, nothing else happens, including the list refresh.
        if (activity.isFinishing()) return;
        host.progressDialog.dismiss();
        if (!success) {
            host.dialogHelper.setCancelButton().show();
        }
        // Runs on both outcomes; on failure it runs after the warning has been shown.
        host.updateCouponList();
    }
}
