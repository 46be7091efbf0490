/*
 * Runs one event lookup. The caller adds params, then execute picks the request object out of
 * them, calls the voucher service on the io scheduler and delivers the result on the main thread.
 * Both the success and the error callback feed onLoaded, with null meaning failure, so
 * CouponContentActivity is updated in one place. The task writes straight into the host's fields
 * (refresh button, progress and error dialogs, voucherEvent) and then calls the host's setup
 * methods in a fixed order.
 */
package com.cysario.fly.compatibility.coupon;

import android.app.Activity;
import android.view.View;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.teldebex.e7plife.module.api.coupon.data.ApiVoucherEvent;
import com.teldebex.e7plife.module.api.coupon.params.GetViewVoucherSellerByEventId;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Loads one voucher event for CouponContentActivity (params: the event's
 * GetViewVoucherSellerByEventId, and the AccountLoginHelper when logged in) through
 * VoucherService.getViewVoucherSellerByEventId and hands it to the screen, or shows the screen's
 * error dialog and refresh button when it can't be had.
 */
class CouponLoadTask {
    private final Activity activity;
    private final CouponContentActivity host;
    /**
     * Holds objects of mixed types; execute uses only a GetViewVoucherSellerByEventId among them,
     * and other types are ignored.
     */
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
        // The refresh button is hidden and progress is shown before the request, so the retry
        // button is gone while a request is pending.
        host.refreshButton.setVisibility(View.GONE);
        host.progressDialog.show();
        GetViewVoucherSellerByEventId request = null;
        // Each matching object replaces the previous one, so when several are added the last one
        // is sent.
        for (Object param : params) {
            if (param instanceof GetViewVoucherSellerByEventId) request = (GetViewVoucherSellerByEventId) param;
        }
        ServiceRegistry.getInstance().voucherService.getViewVoucherSellerByEventId(GetViewVoucherSellerByEventId.getParams(request))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<ApiVoucherEvent>>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<ApiVoucherEvent>> response) {
                        // isDataValid is not checked here, but an OK answer whose data is null
                        // still ends as a failure, because onLoaded treats null that way.
                        onLoaded(response.isSuccessful() && response.body() != null && response.body().isResponseOK()
                                ? response.body().getData() : null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        onLoaded(null);
                    }
                });
    }

    private void onLoaded(ApiVoucherEvent event) {
        // Once the screen is finishing, none of its views or dialogs are touched.
        if (activity.isFinishing()) return;
        host.progressDialog.dismiss();
        if (event == null) {
            // On failure the refresh button is left visible so the user can start the load again.
            host.refreshButton.setVisibility(View.VISIBLE);
            host.errorDialog.setCancelButton().show();
            return;
        }
        // Stores the event on the host first, then runs its setup in a fixed order: action bar,
        // view binding, then filling the views.
        host.voucherEvent = event;
        host.initActionBar();
        host.bindViews();
        host.fillViews();
    }
}
