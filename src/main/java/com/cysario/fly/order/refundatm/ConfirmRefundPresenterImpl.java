/*
 * Sends a refund request for one order and reports the outcome to a RefundResultView. Order id,
 * reason, receiver name, address and receive type are fixed at construction, except that setOid
 * can replace the order id before a request is made. confirmRefund records an analytics event and
 * calls onResult("", false) on the view; submitRefund then builds the request and sends it through
 * the order service on the io scheduler, handling the reply on the Android main thread. onComplete
 * releases the RefundResultCall and drops the view, so a reply arriving afterwards finds view
 * null.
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

public class ConfirmRefundPresenterImpl implements ConfirmRefundPresenter {
    private RefundResultView view;
    private RefundResultCall subscription;
    private String oid;
    private String reason;
    private String name;
    private String address;
    private int receiveType;

    public ConfirmRefundPresenterImpl(RefundResultView view, RefundResultCall subscription, String oid, String reason, String name, String address, int receiveType) {
        try {
            this.view = view;
            this.subscription = subscription;
            this.oid = oid;
            this.reason = reason;
            this.name = name;
            this.address = address;
            this.receiveType = receiveType;
        } catch (Exception e){
            LogUtils.logException(e);
        }
    }

    @Override
    public void confirmRefund(String categoryName) {
        try {
            // categoryName becomes the event category; RefundToCashFragment passes its action bar
            // title.
            AnalyticsTracker.sendEventNoParams(categoryName, "確認申請金額轉為ShopCo購物金");
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            // Paired with view.onCancel, which both reply paths call before anything else.
            view.onResult("", false);
            submitRefund();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void submitRefund() {
        OrderService retrofit = ServiceRegistry.getInstance().orderService;
        ConfirmRefundRequest.ConfirmRefundRequestBuilder requestBuilder = new ConfirmRefundRequest.ConfirmRefundRequestBuilder();
        requestBuilder.setRefundType("1");
        requestBuilder.setOrderId(oid);
        requestBuilder.setReason(reason);
        // receiveType is whatever the caller passed; RefundToCashFragment passes -1 when its
        // isReceive argument is missing.
        requestBuilder.setReceive(receiveType);
        requestBuilder.setReceiver(name, address);


        retrofit.confirmRefund(requestBuilder.build())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<RefundResultDTO>>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<RefundResultDTO>> bodyResponse) {
                        // Once onComplete has cleared view, the calls below throw and the
                        // exception is only logged by this catch.
                        try {
                            view.onCancel();
                            // HTTP-level and API-level failures are logged and reported to the
                            // view after onCancel.
                            if (!bodyResponse.isSuccessful() || bodyResponse.body() == null) {
                                LogUtils.logAndRecordError(bodyResponse.message());
                                view.showNetworkError();
                                return;
                            }

                            // An API-level rejection shows the server's own message rather than
                            // the generic network error.
                            if (!bodyResponse.body().isResponseOK() || !bodyResponse.body().isDataValid()) {
                                LogUtils.logAndRecordError(bodyResponse.body().getMessage());
                                view.showMessage(bodyResponse.body().getMessage());
                                return;
                            }

                            // Even a valid reply can refuse the refund: isSuccess false shows the
                            // failed reason, while true hands the isShowCreditNote flag to
                            // onRefundSuccess.
                            if (bodyResponse.body().getData().isSuccess()){
                                view.onRefundSuccess(bodyResponse.body().getData().isShowCreditNote());
                            }else{
                                view.showMessage(bodyResponse.body().getData().getFailedReason());
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Guards against a view already cleared by onComplete, but logs the error
                        // message in either case.
                        if (view != null) {
                            view.onCancel();
                            view.showNetworkError();
                        }
                        LogUtils.logAndRecordError(t.getMessage());
                    }
                });
    }

    /**
     * Releases the model and clears the view; a confirmRefund after this throws inside its own try
     * and is only logged.
     */
    @Override
    public void onComplete() {
        try {
            if (subscription != null) {
                subscription.release();
            }
            subscription = null;
            view = null;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * submitRefund reads oid when it builds the request, so this must run before confirmRefund to
     * have any effect.
     */
    @Override
    public void setOid(String oid) {
        this.oid = oid;
    }
}
