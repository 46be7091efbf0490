/*
 * Submits a credit-card refund for one order and reports the outcome to its view. A confirm tap
 * sends an analytics event, calls onResult on the view, and then builds a ConfirmRefundRequest
 * with refund type "2" and the stored order id, reason, receive type and receiver. The request
 * runs on the IO scheduler and its result is delivered on the Android main thread. Every delivered
 * outcome calls view.onCancel first, and only an OK, valid payload reaches showRefundSuccess or
 * showRefundError. onComplete releases the result model and clears the view.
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

public class CreditCardRefundPresenterImpl implements CreditCardRefundPresenter{
    private CreditCardRefundView view;
    /**
     * Held only so onComplete can release it; the refund itself goes through OrderService.
     */
    private RefundResultCall request;
    private String oid;
    private String reason;
    private String name;
    private String address;
    private int receiveType;

    public CreditCardRefundPresenterImpl(CreditCardRefundView view,
                                         RefundResultCall request,
                                         String oid,
                                         String reason,
                                         String name,
                                         String address,
                                         int receiveType){
        try{
            this.view = view;
            this.request = request;
            this.oid = oid;
            this.reason = reason;
            this.name = name;
            this.address = address;
            this.receiveType = receiveType;
        } catch(Exception ex){LogUtils.logException(ex);}
    }

    private void requestRefund(){

        // The order service is fetched from the shared registry on each request.
        OrderService orderService = ServiceRegistry.getInstance().orderService;
        ConfirmRefundRequest.ConfirmRefundRequestBuilder builder = new ConfirmRefundRequest.ConfirmRefundRequestBuilder();
        // Refund type "2" is fixed for every request from this presenter.
        builder.setRefundType("2");
        builder.setOrderId(oid);
        builder.setReason(this.reason);
        builder.setReceive(this.receiveType);
        builder.setReceiver(this.name, this.address);

        // Network work runs on the IO scheduler, and callbacks are moved to the main thread so
        // they can update views.
        orderService.confirmRefund(builder.build())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<RefundResultDTO>>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<RefundResultDTO>> response) {
                        try {
                            // Runs before the response is inspected, so it is called on every
                            // success path whatever the content.
                            view.onCancel();
                            // An HTTP failure or an empty body only logs response.message(); the
                            // user gets no message on that path beyond onCancel.
                            if(response.isSuccessful() && response.body() != null){
                                // A body that is not OK or not valid only logs the server message.
                                if(response.body().isResponseOK() && response.body().isDataValid()){
                                    // 退款成功
                                    if(response.body().getData().isSuccess()){
                                        // The data's success flag chooses between the success
                                        // screen and a toast with the failure reason.
                                        view.showRefundSuccess(response.body().getData().isShowCreditNote());
                                    }else{
                                        view.showRefundError(response.body().getData().getFailedReason());
                                    }
                                }else{
                                    // 物件不正確
                                    LogUtils.logAndRecordError(response.body().getMessage());
                                }
                            }else{
                                // 網路錯誤
                                LogUtils.logAndRecordError(response.message());
                            }
                        } catch(Exception ex) {LogUtils.logException(ex);}
                    }
                    @Override
                    public void onError(Throwable e) {
                        try {
                            // A transport failure shows the generic network error after onCancel.
                            view.onCancel();
                            view.showNetworkError();
                        } catch(Exception ex) {LogUtils.logException(ex);}
                        // Logged outside the try, so the throwable is recorded even if the view
                        // calls throw.
                        LogUtils.logException(e);
                    }
                });
    }

    @Override
    public void onReturnCashClick() {
        try{
            AnalyticsTracker.sendEventNoParams("刷退申請","刷退確認");
        }catch(Exception ex){LogUtils.logException(ex);}
        try{
            // onResult comes first so the view is updated before any callback can arrive; if it
            // throws, requestRefund is skipped.
            view.onResult("", false);
            requestRefund();
        }catch(Exception ex){LogUtils.logException(ex);}
    }

    @Override
    public void onComplete() {
        try{
            // After this, a later onReturnCashClick fails on the null view, its exception is
            // caught and logged, and no request is sent.
            RefundResultCall model = this.request;
            if(model != null){
                model.release();
            }
            request = null;
            view = null;
        }catch(Exception ex){LogUtils.logException(ex);}
    }
}
