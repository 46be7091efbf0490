/*
 * Presenter for choosing a return reason and submitting the return request. It keeps a reason list
 * that can be seeded through the constructor. setToShop fetches the list from the server only
 * while it is empty, with the to-shop flag sent as "true" or "false". openReasonPicker shows
 * whatever list is cached at that moment, and submitRefund passes the reason content to the view.
 * Reason results arrive either through the ReturnReasonCall callback set in the constructor or
 * through the Rx request. Both only replace the cached list and never show an error to the user.
 * onComplete disposes the request and clears every reference.
 */
package com.cysario.fly.order.refundatm;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.order.refund.model.ReturnReasonCall;
import com.cysario.fly.order.refund.model.ReturnReasonDTO;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ReturnReasonPresenterImpl implements RefundRequestPresenter {

    private ReturnReasonView view;
    private ReturnReasonCall model;
    /**
     * Seeded from the constructor's data and replaced by any successful load. It is null after
     * onComplete.
     */
    private List<ReturnReasonDTO> reasons;
    private io.reactivex.disposables.Disposable reasonsDisposable;
    private ReturnReasonCall.ReturnReasonCallback reasonsCallback = new ReturnReasonCall.ReturnReasonCallback() {
        @Override
        public void onFailure() {
            try {
                view.onCancel();
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }

        }

        @Override
        public void onSuccess(List<ReturnReasonDTO> reasonDTOList) {
            try {
                view.onCancel();
                // The list is stored as given, even if null or empty, so the next setToShop call
                // would fetch again.
                reasons = reasonDTOList;
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    public ReturnReasonPresenterImpl(ReturnReasonView view, ReturnReasonCall model, ArrayList<ReturnReasonDTO> data) {
        try {
            this.view = view;
            this.model = model;
            model.setCallback(reasonsCallback);
            // A non-empty seed list means setToShop makes no request at all.
            reasons = data;
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onComplete() {
        try {
            if (reasonsDisposable != null) {
                reasonsDisposable.dispose();
            }
            model.onAttach();
            model = null;
            view = null;
            // Clearing the list as well means nothing from this presenter outlives the screen.
            reasons = null;
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

    }

    @Override
    public void setToShop(boolean isToShop) {
        try {
            // Fetches only while the cached list is empty, so repeated calls after a successful
            // load cost nothing.
            if (FlyTextUtils.isListEmpty(reasons)) {
                view.onResult("", false);
                requestReturnReasons(isToShop);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

    }

    private void requestReturnReasons(boolean isToShop) {
        // The flag goes to the server as the text "true" or "false". The call runs on the io
        // scheduler and results come back on the main thread.
        reasonsDisposable = ServiceRegistry.getInstance().orderService.getRefundReasons(String.valueOf(isToShop))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<List<ReturnReasonDTO>>>>() {

                    @Override
                    public void onError(Throwable e) {
                        // The view is checked because onComplete sets it to null.
                        if (view != null) {
                            view.onCancel();
                        }
                        LogUtils.logAndRecordError(e.getMessage());
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<List<ReturnReasonDTO>>> response) {
                        if (view != null) {
                            view.onCancel();
                        }
                        try {
                            if (response.isSuccessful() && response.body() != null) {
                                final WebApiCmdResponse<List<ReturnReasonDTO>> body = response.body();
                                if (body.isResponseOK() && body.isDataValid()) {
                                    // Valid data replaces the cached list. Other outcomes are only
                                    // logged and leave the earlier list in place.
                                    reasons = body.getData();
                                } else {
                                    LogUtils.logAndRecordError(response.body().getMessage());
                                }
                            } else {
                                LogUtils.logAndRecordError(response.message());
                            }
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }

                    }
                });
    }

    @Override
    public void openReasonPicker() {
        try {
            AnalyticsTracker.sendEventNoParams("退貨申請", "請選擇原因類別");
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        try {
            // Shows the list cached right now, which may be null if no load has finished. A list
            // that is not an ArrayList makes the cast throw, and the exception is only logged.
            view.showReasons((ArrayList<ReturnReasonDTO>) reasons);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

    }

    @Override
    public void submitRefund(String oid, String reasonCode, String reasonContent) {
        try {
            AnalyticsTracker.sendEventNoParams("退貨申請", "申請退貨");
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        try {
            // The typed content wins over the code: codes "C1" with content "" give "C1", and "C1"
            // with "broken" give "broken".
            final String content = firstNonEmpty(reasonCode, reasonContent);
            view.showSubmitted(oid, content);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

    }

    /**
     * Despite the order of the parameters, op2 is checked first and op1 is only the fallback when
     * op2 is null or empty.
     */
    public String firstNonEmpty(String op1, String op2) {
        return !FlyTextUtils.isNullOrEmpty(op2) ? op2 : op1;
    }

}
