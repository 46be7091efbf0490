/*
 * Sends the email request for one order id and its order list, and reports the outcome to a
 * SendMailView. sendInvoiceEmail first calls view.onResult, then runs the server request off the
 * main thread and delivers the result on the main thread. Every outcome calls view.onCancel before
 * onSendSuccess or onSendFailure. A listener registered on the UsageCountController model reports
 * in the same order, but sendInvoiceEmail does not go through the model.
 */
package com.cysario.fly.order.ordercontent;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.order.model.OrderDTO;
import com.cysario.fly.order.ordercontent.model.CountResultDTO;
import com.cysario.fly.order.ordercontent.model.UsageCountController;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class SendMailPresenterImpl implements SendMailPresenter {
    private SendMailView view;
    private UsageCountController model;
    private String orderId;
    ArrayList<OrderDTO>orders;

    public SendMailPresenterImpl(SendMailView view, UsageCountController model, String orderId,ArrayList<OrderDTO> orders) {
        try{
            this.view = view;
            this.orderId = orderId;
            this.model = model;
            // this.callback is already set here, even though it is declared below, because Java
            // runs field initializers before the constructor body.
            this.model.setListener(this.callback);
            this.orders = orders;
        }catch (Exception e){
            LogUtils.logException(e);
        }
        
    }

    /**
     * Follows the same order as the direct request path: onCancel first, then the outcome.
     */
    private UsageCountController.UsageCountListener callback = new UsageCountController.UsageCountListener() {
        @Override
        public void onSuccess(CountResultDTO result) {
            try{
                view.onCancel();
                view.onSendSuccess();
            }catch (Exception e){
                LogUtils.logException(e);
            }
        }

        @Override
        public void onFailure() {
            try{
                view.onCancel();
                view.onSendFailure();
            }catch (Exception e){
                LogUtils.logException(e);
            }
        }
    };

    private void sendInvoiceRequest(final String email) {
        // The orders are turned into their sequence numbers for the request. The call is
        // subscribed on the io scheduler and observed on the main thread, so the view methods run
        // on the UI thread.
        ServiceRegistry.getInstance().orderService
                .sendCouponEmail(orderId, OrderDTO.transOrderDTOListToSequenceNumList(orders), email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<CountResultDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        view.onCancel();
                        view.onSendFailure();
                        // The view is told about the failure before the error message is logged.
                        LogUtils.logAndRecordError(e.getMessage());
                    }

                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<CountResultDTO>> response) {
                        view.onCancel();
                        try {
                            // Success needs all four checks: an HTTP success, a non-null body, and
                            // the body's own OK and data-valid flags. Anything else, such as HTTP
                            // 200 with isResponseOK false, is a failure. onCancel has already run
                            // above, outside this try.
                            if (response.isSuccessful() && response.body() != null &&
                                    response.body().isResponseOK() && response.body().isDataValid()) {
                                view.onSendSuccess();
                            } else {
                                view.onSendFailure();
                            }
                        }catch (Exception e){
                            LogUtils.logException(e);
                        }
                    }
                });
    }

    @Override
    public void sendInvoiceEmail(String email) {
        try{
            // Kept in its own try so that a tracking error cannot stop the send.
            AnalyticsTracker.sendEventNoParams("發送紙本憑證至信箱", "確認送出");
        }catch (Exception e){
            LogUtils.logException(e);
        }
        try {
            // onResult("", false) comes before the request, and the matching onCancel comes from
            // whichever outcome arrives.
            view.onResult("", false);
            sendInvoiceRequest(email);
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }
}
