/*
 * Sends the SMS request for one order id and its order list, and reports the outcome to an
 * SmsView. sendSms calls view.onResult, records the number and save flag in fields, then runs the
 * request off the main thread with results delivered on the main thread. On a fully valid response
 * it stores the number through MemberManager when saving was asked for, then calls
 * onSmsSendSuccess. Any other outcome calls onSendFailure, and each outcome calls onCancel first.
 * A listener on the VerifyCountController model follows the same pattern but reads the stored
 * fields instead of the request arguments.
 */
package com.cysario.fly.order.ordercontent;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.order.model.OrderDTO;
import com.cysario.fly.order.ordercontent.model.CountResultDTO;
import com.cysario.fly.order.ordercontent.model.VerifyCountController;
import com.cysario.fly.session.MemberManager;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class SmsPresenterImpl implements SmsPresenter {
    private SmsView view;
    private VerifyCountController model;
    ArrayList<OrderDTO> orders;

    private String orderId;

    /**
     * Hold the last values passed to sendSms, and only the model listener reads them. They stay
     * empty and false until the first send.
     */
    private String phone = "";
    private boolean saveMobile = false;

    public SmsPresenterImpl(SmsView view, VerifyCountController model, String orderId,ArrayList<OrderDTO>orders) {
        try {
            this.view = view;
            this.orderId = orderId;
            this.model = model;
            // this.callback is already initialized here, because field initializers run before the
            // constructor body.
            this.model.setListener(this.callback);
            this.orders = orders;
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    private VerifyCountController.VerifyCountListener callback = new VerifyCountController.VerifyCountListener() {
        @Override
        public void onSuccess(CountResultDTO result) {
            try {
                view.onCancel();
                // Reads the fields, so if sends overlap it reflects the most recent sendSms call
                // rather than the request that answered.
                if (saveMobile)
                    MemberManager.getInstance().setMobileAuthNumber(phone);
                view.onSmsSendSuccess(phone, saveMobile);
            }catch (Exception e){
                LogUtils.logException(e);
            }
        }

        @Override
        public void onFailure() {
            try {
                view.onCancel();
                view.onSendFailure();
            }catch (Exception e){
                LogUtils.logException(e);
            }
        }
    };

    private void sendSmsRequest(final String newPhone,final boolean toSave) {
        ServiceRegistry.getInstance().orderService
                .sendCouponSms(orderId, OrderDTO.transOrderDTOListToSequenceNumList(orders),newPhone,
                        String.valueOf(toSave))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<CountResultDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        // The view is told about the failure before the message is logged.
                        view.onCancel();
                        view.onSendFailure();
                        LogUtils.logAndRecordError(e.getMessage());
                    }

                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<CountResultDTO>> response) {
                        view.onCancel();
                        try {
                            // These are the same four success checks as the email request;
                            // anything short of all four is reported as a failure.
                            if (response.isSuccessful() && response.body() != null &&
                                    response.body().isResponseOK() && response.body().isDataValid()) {
                                // Reads the request arguments, so it reports what this request
                                // actually sent.
                                if (toSave) {
                                    MemberManager.getInstance().setMobileAuthNumber(newPhone);
                                }
                                view.onSmsSendSuccess(newPhone, toSave);
                            } else {
                                view.onSendFailure();
                            }
                        }catch (Exception ex){
                            LogUtils.logException(ex);
                        }
                    }
                });
    }

    @Override
    public void sendSms(String newPhone, boolean toSave) {
        try {
            // Kept in its own try so that a tracking error cannot stop the send.
            AnalyticsTracker.sendEventNoParams("發送簡訊憑證至手機" , "確認送出");
        }catch (Exception e){
            LogUtils.logException(e);
        }
        try{
            view.onResult("",false);
            // The fields are set before the request, so the model listener sees this call's number
            // and flag.
            phone = newPhone;
            saveMobile = toSave;
            sendSmsRequest(newPhone, toSave);
        }catch (Exception e){
            LogUtils.logException(e);
        }

    }
}
