/*
 * Presenter for the refund account form. It fetches the bank list once, caches it for later picks,
 * and gates navigation on the view's field checks. Bank data can arrive through two paths: the
 * BankListLoader callback registered in the constructor, and the Rx request started by
 * requestBanks. Both call onCancel on the view first, then either show the banks and cache them or
 * call hideLoading for the failure toast. onComplete must be called when the view is destroyed,
 * because it disposes the request and drops the view and model references.
 */
package com.cysario.fly.order.refundatm;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.order.refund.model.BankDTO;
import com.cysario.fly.order.refund.model.BankListLoader;

import java.util.List;

import retrofit2.Response;

public class RefundAtmInputPresenterImpl implements RefundAtmInputPresenter {

    private BankSelectView2 view;
    private BankListLoader model;
    /**
     * Stays null until a bank list with at least one entry arrives, and lets later picks skip the
     * network.
     */
    private List<BankDTO> banks = null;
    /**
     * Kept so onComplete can dispose an unfinished request.
     */
    private io.reactivex.disposables.Disposable banksRequest;
    private BankListLoader.BankListLoaderCallback banksCallback = new BankListLoader.BankListLoaderCallback() {
        @Override
        public void onFailure() {
            try {
                // Failure still clears the view's pending state through onCancel before
                // hideLoading shows the failure toast.
                view.onCancel();
                view.hideLoading();
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }

        }

        @Override
        public void onSuccess(List<BankDTO> bankDTOList) {
            try {
                view.onCancel();
                // A null or empty list is handled like onFailure, so the view gets hideLoading,
                // which shows the failure toast.
                if (bankDTOList != null && bankDTOList.size() > 0) {
                    view.showBanks(bankDTOList);
                    banks = bankDTOList;
                } else {
                    onFailure();
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    public RefundAtmInputPresenterImpl(BankSelectView2 view, BankListLoader model) {
        try {
            this.view = view;
            this.model = model;
            // Registers the loader callback once, so loader results reach the same view and cache
            // as the Rx request.
            model.setCallback(banksCallback);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onComplete() {
        try {
            if (banksRequest != null) {
                banksRequest.dispose();
            }
            // After this the presenter holds no view or model, so it is not meant to be used
            // again.
            model.onAttach();
            model = null;
            view = null;
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

    }

    @Override
    public void onBankSelectClick() {
        try {
            // Analytics sits in its own try so a tracking error cannot stop the bank list from
            // opening.
            AnalyticsTracker.sendEventNoParams("填寫退款帳戶資料", "選擇銀行及分行代碼");
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        try {
            if (banks != null) {
                view.showBanks(banks);
            } else {
                // Without a cached list, the view gets onResult("", false) before the request
                // starts.
                view.onResult("", false);
                requestBanks();
            }

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

    }

    @Override
    public void onConfirmClick() {
        try {
            // hasBankSelected runs all five field checks and updates their error labels. The
            // result is also sent to analytics as the label "true" or "false".
            boolean isRuleMatched = view.hasBankSelected();
            try {
                AnalyticsTracker.sendEventWithParam("填寫退款帳戶資料", "送出退款帳戶資料", "label", String.valueOf(isRuleMatched));
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }


            if (isRuleMatched) {
                // On the fragment this saves the form and navigates forward.
                view.showLoading();
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

    }

    /**
     * Runs the call on the io scheduler and delivers results on the main thread, where the view
     * may be touched.
     */
    private void requestBanks() {
        banksRequest = ServiceRegistry.getInstance().orderService.getBankList()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<List<BankDTO>>>>() {

                    @Override
                    public void onError(Throwable e) {
                        view.onCancel();
                        view.hideLoading();
                        LogUtils.logAndRecordError(e.getMessage());
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<List<BankDTO>>> response) {
                        try {
                            view.onCancel();
                            if (response.isSuccessful() && response.body() != null) {
                                final WebApiCmdResponse<List<BankDTO>> body = response.body();
                                // All five conditions must hold to show the list: HTTP success, a
                                // body, an OK response code, valid data and at least one bank. Any
                                // other outcome, such as an OK body with an empty list, calls
                                // hideLoading.
                                if (body.isResponseOK() && body.isDataValid() && body.getData().size() > 0) {
                                    view.showBanks(body.getData());
                                    banks = body.getData();
                                } else {
                                    view.hideLoading();
                                }
                            } else {
                                view.hideLoading();
                            }
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                });
    }
}
