/*
 * Asks the order service whether the refund debit note should be shown for one order and hands the
 * answer to the view. start() sends isShowCreditNote on an IO thread and delivers its result on
 * the Android main thread. A listener registered on the gift-check model can also pass a result to
 * the view. onComplete releases the model and view; after that, any result that arrives only ends
 * in a logged exception.
 */
package com.cysario.fly.order.ordercontent;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.order.ordercontent.model.GiftCheckController;

import retrofit2.Response;

public class RefundPresenterImpl implements RefundPresenter {
    private GiftCheckController model;
    private RefundView view;
    private String orderGuid;
    /**
     * Receives the model's result and passes it to the view; onFailure has nothing to do here.
     */
    protected GiftCheckController.GiftCheckListener callback = new GiftCheckController.GiftCheckListener() {
        @Override
        public void onFailure() {

        }

        @Override
        public void onSuccess(Boolean isSuccessful) {
            try {
                view.showDebitNote(isSuccessful);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    public RefundPresenterImpl(RefundView view, GiftCheckController model,String guid) {
        try {
            this.view = view;
            this.model = model;
            // If model is null, setListener throws and the exception is logged. orderGuid is then
            // left null because it is assigned afterwards.
            this.model.setListener(callback);
            this.orderGuid = guid;
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    private void requestRefundStatus() {
        ServiceRegistry.getInstance().orderService.isShowCreditNote(orderGuid)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<Boolean>>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<Boolean>> value) {
                        try{
                            // The reply must be a successful HTTP response whose body reports OK
                            // and valid data; the null check on body() must come before the body
                            // calls. getData() is then unboxed into showDebitNote's boolean, and a
                            // null there throws and is logged.
                            if (value.isSuccessful()
                                    &&value.body() != null
                                    &&value.body().isResponseOK()
                                    &&value.body().isDataValid()){
                                view.showDebitNote(value.body().getData());
                            }else {
                                // Any failed check logs the HTTP status message, and the view
                                // keeps its default of no debit note.
                                LogUtils.logAndRecordError(value.message());
                            }
                        }catch (Exception ex){
                            LogUtils.logException(ex);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing errors are only logged. showDebitNote is never
                        // called, so the note stays hidden.
                        LogUtils.logException(e);
                    }
                })
                ;
    }

    @Override
    public void onComplete() {
        try {
            model.onAttach();
            // Nulling both fields makes a second onComplete throw on model.onAttach, which is
            // caught and logged.
            model = null;
            view = null;
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void start() {
        try {
            requestRefundStatus();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }
}
