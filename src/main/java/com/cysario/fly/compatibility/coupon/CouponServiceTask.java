/*
 * One voucher action per task. The NetworkService.CouponService value given at construction
 * decides what happens after success, while the params that are added decide which request is
 * sent. execute builds the Single from a FavoriteParams or UseCouponParams found among the params,
 * runs it on the io scheduler and reports to onDone on the main thread. On success, onDone either
 * toggles the host's favorite state or reloads its data. The progress dialog shown by execute is
 * dismissed in onDone unless the screen is finishing.
 */
package com.cysario.fly.compatibility.coupon;

import android.app.Activity;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.teldebex.e7plife.enumeration.NetworkService;
import com.teldebex.e7plife.module.api.coupon.data.ApiVoucherUserFavoriteState;
import com.teldebex.e7plife.module.api.coupon.params.FavoriteParams;
import com.teldebex.e7plife.module.api.coupon.params.UseCouponParams;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Sends a logged-in member's voucher action for CouponContentActivity: SetFavorite (params:
 * AccountLoginHelper, FavoriteParams) flips the favorite icon, UseCoupon (AccountLoginHelper,
 * UseCouponParams) reloads the event; both through VoucherService. A failure shows the screen's
 * error dialog.
 */
class CouponServiceTask {
    private final Activity activity;
    private final NetworkService.CouponService service;
    private final CouponContentActivity host;
    /**
     * execute reads only FavoriteParams and UseCouponParams from this list; other objects that are
     * added are carried but not read.
     */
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
        Single<Response<WebServiceCmdResponse<ApiVoucherUserFavoriteState>>> call = null;
        // Each matching param replaces call, so when both kinds are added the last one decides the
        // request, whatever the service value is.
        for (Object param : params) {
            if (param instanceof FavoriteParams) call = ServiceRegistry.getInstance().voucherService
                    .setFavorite(((FavoriteParams) param).getVoucherId(), ((FavoriteParams) param).getCollectStatus());
            if (param instanceof UseCouponParams) call = ServiceRegistry.getInstance().voucherService
                    .useCoupon(((UseCouponParams) param).getVoucherId(), ((UseCouponParams) param).getOrderStatus());
        }
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<ApiVoucherUserFavoriteState>>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<ApiVoucherUserFavoriteState>> response) {
                        // Success needs an HTTP success, a body and a server OK; the favorite
                        // state returned in the body is not read.
                        onDone(response.isSuccessful() && response.body() != null && response.body().isResponseOK());
                    }

                    @Override
                    public void onError(Throwable e) {
                        onDone(false);
                    }
                });
    }

    private void onDone(boolean success) {
        // When the screen is finishing, neither the dialogs nor the favorite state are touched.
        if (activity.isFinishing()) return;
        host.progressDialog.dismiss();
        if (!success) {
            host.errorDialog.setCancelButton().show();
            return;
        }
        // Any other service value does nothing after success beyond closing the progress dialog.
        switch (service) {
            case SetFavorite:
                // The new state comes from flipping the screen's flag (false becomes true) and is
                // written into the event's favorite state too, so both agree before the icon is
                // redrawn.
                host.isFavorite = !host.isFavorite;
                host.voucherEvent.getUserFavoriteState().setCollect(host.isFavorite);
                host.updateFavoriteIcon();
                break;
            case UseCoupon:
                // A used coupon is shown by loading the whole event again rather than editing it
                // here.
                host.reloadData();
                break;
        }
    }
}
