/*
 * Confirms a store-pickup refund. submitToStore sends a request with refund type "4", the stored
 * order id and reason, and the receiver details, then reports the outcome to the view on the main
 * thread. onComplete releases the model and drops the view. After that, late responses are ignored
 * and further submits only log an exception.
 */
package com.cysario.fly.order.refundatm;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.order.OrderService;
import com.cysario.fly.order.refund.model.ConfirmRefundRequest;
import com.cysario.fly.order.refund.model.RefundResultCall;
import com.cysario.fly.order.refund.model.RefundResultDTO;

import retrofit2.Response;

public class ConfirmRefundPresenterImpl2 implements ToStoreRefundPresenter {
    private ConfirmRefundView2 view;
    private RefundResultCall model;
    /**
     * Set in the constructor and replaceable through loadOid before submitting. It is read when
     * the request is built.
     */
    private String orderId;
    private String reason;

    public ConfirmRefundPresenterImpl2(ConfirmRefundView2 view, RefundResultCall model, String orderId, String reason) {
        try {
            this.view = view;
            this.model = model;
            this.orderId = orderId;
            this.reason = reason;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void requestConfirmRefund(String receiver, String receiverPhone, int isReceive) {
        OrderService orderService = ServiceRegistry.getInstance().orderService;
        ConfirmRefundRequest.ConfirmRefundRequestBuilder builder = new ConfirmRefundRequest.ConfirmRefundRequestBuilder();
        builder.setRefundType("4");
        builder.setOrderId(orderId);
        builder.setReason(reason);
        builder.setReceive(isReceive);
        builder.setReceiver(receiver, receiverPhone);
        // The request runs on the IO scheduler and its callbacks arrive on the main thread. The
        // returned disposable is not kept, so the null view checks are what stop callbacks after
        // onComplete.
        orderService.confirmRefund(builder.build())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<RefundResultDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        if (view == null) {
                            return;
                        }
                        // onCancel comes first on both paths. A transport error reports HTTP code
                        // -1, app code -1000 and the exception message.
                        view.onCancel();
                        view.onRefundFailed(-1, -1000, e.getMessage());
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<RefundResultDTO>> wrapped) {
                        if (view == null) {
                            return;
                        }
                        view.onCancel();
                        if (wrapped.isSuccessful() && wrapped.body() != null) {
                            WebApiCmdResponse<RefundResultDTO> result = wrapped.body();
                            // Success needs an OK response, valid data and a success flag;
                            // otherwise the HTTP code and the server's code and message are passed
                            // on. A non-2xx reply or an empty body reports -1000 with the HTTP
                            // message. For example, HTTP 500 gives onRefundFailed(500, -1000,
                            // message).
                            if (result.isResponseOK() && result.isDataValid() && result.getData().isSuccess()) {
                                view.onRefundSuccess(result.getData().isShowCreditNote());
                                return;
                            }
                            view.onRefundFailed(wrapped.code(), result.getCode(), result.getMessage());
                        } else {
                            view.onRefundFailed(wrapped.code(), -1000, wrapped.message());
                        }

                    }
                });
    }

    @Override
    public void loadOid(String oid) {
        orderId = oid;
    }

    @Override
    public void submitToStore(String cashAutoSwitchTip, String receive, String receiverPhone, int isReceive) {
        try {
            AnalyticsTracker.sendEventNoParams(cashAutoSwitchTip, "確認超取超付退貨");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            // The view gets onResult("", false) before the request starts. After onComplete, view
            // is null, so this line throws, the exception is logged and no request is sent.
            view.onResult("", false);
            requestConfirmRefund(receive, receiverPhone, isReceive);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onComplete() {
        try {
            if (model != null) {
                model.release();
            }
            model = null;
            view = null;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
