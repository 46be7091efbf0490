/*
 * Sends the confirmation for a refund of type "3" and relays the outcome to a ConfirmRefundView.
 * The constructor only stores the order id, reason, ATM data and receiver details, and each
 * request is built from these. onConfirmClicked records an analytics event, calls
 * view.onResult("", false) and then sendConfirmRequest, which runs the call on the io scheduler
 * and handles the reply on the Android main thread. onBackClicked gives the stored ATM data back
 * to the view. onComplete releases the cancellable and drops the view, so replies that arrive
 * afterwards return without touching the UI.
 */
package com.cysario.fly.order.refundatm;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.order.OrderService;
import com.cysario.fly.order.refund.model.ConfirmRefundRequest;
import com.cysario.fly.order.refund.model.RefundAtmDTO;
import com.cysario.fly.order.refund.model.RefundResultCall;
import com.cysario.fly.order.refund.model.RefundResultDTO;

import retrofit2.Response;

public class ConfirmRefundPresenter2 implements AtmCheckPresenter {

    private ConfirmRefundView view;
    private RefundResultCall cancellable;
    private String reasonCode;
    private RefundAtmDTO atmInfo;
    private String orderId;
    private String accountNumber;
    private String accountName;
    private int receiveType;

    /**
     * Only copies arguments into fields, so the ATM data and receiver name and number given here
     * are what every later request sends.
     */
    public ConfirmRefundPresenter2(ConfirmRefundView view, RefundResultCall cancellable, String oid, String reason, RefundAtmDTO atmInfo, boolean creditNote, String name, String number, int type) {
        try {
            this.view = view;
            this.cancellable = cancellable;
            orderId = oid;
            reasonCode = reason;
            this.atmInfo = atmInfo;
            accountName = name;
            accountNumber = number;
            receiveType = type;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Builds a ConfirmRefundRequest from the stored fields and subscribes to
     * OrderService.confirmRefund; the result reaches the view only through the observer below.
     */
    private void sendConfirmRequest() {

        OrderService orderService = ServiceRegistry.getInstance().orderService;
        ConfirmRefundRequest.ConfirmRefundRequestBuilder requestBuilder = new ConfirmRefundRequest.ConfirmRefundRequestBuilder();
        requestBuilder.setRefundType("3");
        requestBuilder.setOrderId(orderId);
        requestBuilder.setReason(reasonCode);
        requestBuilder.setReceive(receiveType);
        requestBuilder.setAtmData(atmInfo);
        requestBuilder.setReceiver(accountName, accountNumber);

        // The network call runs on the io scheduler and both callbacks run on the main thread, so
        // the view methods they call are invoked on the UI thread.
        orderService.confirmRefund(requestBuilder.build()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<RefundResultDTO>>>() {
            @Override
            public void onError(Throwable e) {
                // view is null once onComplete has run, so a late failure is dropped.
                if (view == null) {
                    return;
                }
                // Each outcome calls onCancel before it shows an error or a result.
                view.onCancel();
                view.showRequestError();
            }

            @Override
            public void onSuccess(Response<WebApiCmdResponse<RefundResultDTO>> response) {
                if (view == null) {
                    return;
                }
                view.onCancel();
                // An HTTP error, an empty body, a response that is not OK or data that is not
                // valid all end in showRequestError.
                if (response.isSuccessful() && response.body() != null && response.body().isResponseOK() && response.body().isDataValid()) {
                    // With valid data, isSuccess chooses between the credit note notice, passing
                    // the server's isShowCreditNote flag, and the server's failed reason text.
                    if (response.body().getData().isSuccess()) {
                        view.showCreditNoteNotice(response.body().getData().isShowCreditNote());
                    } else {
                        view.showFailedReason(response.body().getData().getFailedReason());
                    }

                } else {
                    view.showRequestError();
                }
            }
        });
    }

    @Override
    public void onBackClicked() {
        try {
            AnalyticsTracker.sendEventNoParams("確認退款帳戶資料", "重新填寫資料");
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            // Hands the stored ATM data back to the view so the form can be filled again; it runs
            // even if the analytics call above failed.
            view.fillAtmInfo(atmInfo);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onConfirmClicked() {

        try {
            AnalyticsTracker.sendEventNoParams("確認退款帳戶資料", "確認申請");
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            // Called with an empty string and false before the request is sent.
            view.onResult("", false);
            sendConfirmRequest();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onComplete() {
        try {
            // release runs at most once, because cancellable is nulled here; clearing view turns
            // any pending callback into a no-op.
            if (cancellable != null) {
                cancellable.release();
            }
            cancellable = null;
            view = null;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
