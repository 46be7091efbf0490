/*
 * Collects the order, the coupon list, the phone number and the sync choice through chained
 * setters, then sends one SMS request on the io scheduler and reports on the main thread. The
 * screen owns the send counter smsCount. This task increments it only on a good answer and passes
 * both the count and the sends left to showResult. The optional mobile sync writes to the shared
 * MemberManager after a successful send.
 */
package com.cysario.fly.compatibility.order;

import android.app.Activity;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.order.ordercontent.model.CountResultDTO;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.common.account.AccountLoginHelper;
import com.teldebex.e7plife.module.api.orders.CouponData;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Sends an order's coupons by SMS (OrderService.sendCouponSms) for OrderCouponCodeGetBySMSActivity.
 * A sent message counts one of the screen's three sends; the screen then shows its result panel.
 * With syncMobile the number is also kept as the member's mobile.
 */
class CouponSmsTask {

    private final Activity activity;
    private final OrderCouponCodeGetBySMSActivity screen;
    private String orderGuid;
    private List<CouponData> coupons;
    private String mobile;
    /**
     * Sent as the text "true" or "false" through String.valueOf.
     */
    private boolean syncMobile;

    CouponSmsTask(Activity activity, OrderCouponCodeGetBySMSActivity screen, AccountLoginHelper memberManager) {
        this.activity = activity;
        this.screen = screen;
    }

    CouponSmsTask setOrderGuid(String orderGuid) {
        this.orderGuid = orderGuid;
        return this;
    }

    CouponSmsTask setCoupons(List<CouponData> coupons) {
        this.coupons = coupons;
        return this;
    }

    CouponSmsTask setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    CouponSmsTask setSyncMobile(boolean syncMobile) {
        this.syncMobile = syncMobile;
        return this;
    }

    /** The coupons' sequence numbers, comma separated, as the server takes them. */
    static String sequenceNumList(List<CouponData> coupons) {
        // Example: coupons with sequence numbers 12 and 34 give "12,34". A null or empty list
        // gives an empty string.
        StringBuilder sb = new StringBuilder();
        if (coupons != null) {
            for (CouponData coupon : coupons) {
                // A comma goes before every item but the first, so there is never a leading or
                // trailing comma.
                if (sb.length() > 0) sb.append(',');
                sb.append(coupon.getSequenceNumber());
            }
        }
        return sb.toString();
    }

    void execute() {
        screen.progressDialog.show();
        // The fields sent are the order guid, the joined sequence numbers, the phone number and
        // syncMobile as text.
        ServiceRegistry.getInstance().orderService
                .sendCouponSms(orderGuid, sequenceNumList(coupons), mobile, String.valueOf(syncMobile))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<CountResultDTO>>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<CountResultDTO>> response) {
                        // A closing screen is left alone, and the counter is not changed.
                        if (activity.isFinishing()) {
                            return;
                        }
                        screen.progressDialog.dismiss();
                        boolean sent = response.isSuccessful() && response.body() != null
                                && response.body().isResponseOK() && response.body().isDataValid();
                        if (sent) {
                            // Only a send the server accepts counts toward the limit of three.
                            screen.smsCount++;
                            if (syncMobile) {
                                // The number is stored only after the server accepts the message,
                                // so a failed send leaves the member's mobile unchanged.
                                MemberManager.getInstance().setMobileAuthNumber(mobile);
                            }
                        }
                        // Sends left is 3 minus the count, floored at 0: after the first send this
                        // shows count 1 and 2 left; at a count of 3 or more it shows 0.
                        screen.showResult(sent, screen.smsCount, Math.max(0, 3 - screen.smsCount));
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!activity.isFinishing()) {
                            screen.progressDialog.dismiss();
                            // A network error shows a failed result with the count unchanged.
                            screen.showResult(false, screen.smsCount, Math.max(0, 3 - screen.smsCount));
                        }
                    }
                });
    }
}
