/*
 * Sends an order's chosen coupons to an e-mail address off the main thread and shows the outcome
 * on it. execute opens a progress dialog and calls the order service with three values from the
 * request: the order GUID, the coupons' sequence numbers (built by CouponSmsTask.sequenceNumList)
 * and the address. It then updates the screen's views or opens an error dialog. setRequest has to
 * come before execute, because execute reads the request directly. The screen holds the views to
 * change, and the activity supplies dialogs and strings.
 */
package com.cysario.fly.compatibility.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.order.ordercontent.model.CountResultDTO;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.common.account.AccountLoginHelper;
import com.teldebex.e7plife.module.api.orders.request.CouponEmailRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Mails an order's coupons (OrderService.sendCouponEmail) for OrderCouponCodeGetByEmailActivity:
 * on success the screen swaps its form for the success panel, otherwise an error dialog shows.
 */
class SendCouponEmailTask {

    private final OrderCouponCodeGetByEmailActivity screen;
    private final Activity activity;
    private CouponEmailRequest request;

    SendCouponEmailTask(OrderCouponCodeGetByEmailActivity screen, Activity activity, AccountLoginHelper loginChecker) {
        this.screen = screen;
        this.activity = activity;
    }

    /**
     * Returns this, so the constructor, setRequest and execute can be chained in one expression.
     */
    SendCouponEmailTask setRequest(CouponEmailRequest request) {
        this.request = request;
        return this;
    }

    void execute() {
        // Held in a final local so that both callbacks can dismiss the same dialog.
        final ProgressDialog progress = AlertDialogHelper.createProgressDialog(activity);
        progress.show();
        ServiceRegistry.getInstance().orderService
                .sendCouponEmail(request.getOrderGuid(), CouponSmsTask.sequenceNumList(request.getCoupons()), request.getEmail())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<CountResultDTO>>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<CountResultDTO>> response) {
                        // Once the activity is finishing, nothing is shown or changed, because its
                        // window and views are going away.
                        if (activity.isFinishing()) {
                            return;
                        }
                        progress.dismiss();
                        // Success needs all four checks: an HTTP 2xx status, a body, the service's
                        // OK flag and valid data. Any other result goes to the error branch,
                        // carrying the body's message when there is a body.
                        if (response.isSuccessful() && response.body() != null
                                && response.body().isResponseOK() && response.body().isDataValid()) {
                            screen.inputLayout.setVisibility(View.GONE);
                            screen.successLayout.setVisibility(View.VISIBLE);
                            // The success text puts the address from the request into the string
                            // resource.
                            screen.successText.setText(activity.getString(R.string.compat_order_email_sent, request.getEmail()));
                        } else {
                            showError(response.body() == null ? null : response.body().getMessage());
                        }
                    }

                    // Network or parsing failures have no server message, so the generic error is
                    // shown.
                    @Override
                    public void onError(Throwable e) {
                        if (!activity.isFinishing()) {
                            progress.dismiss();
                            showError(null);
                        }
                    }
                });
    }

    /**
     * A null or empty message falls back to the network-connect error string. The dialog has a
     * single OK button that only dismisses it.
     */
    private void showError(String message) {
        new AlertDialogHelper(activity)
                .setMessage(message == null || message.isEmpty() ? activity.getString(R.string.error_network_connect) : message)
                .setPositiveButton(activity.getString(R.string.ok), AlertDialogHelper.dismissListener)
                .show();
    }
}
