/*
 * Supplies the gift list to a GiftTraceView, either from a list passed in at construction or from
 * a server request, and forwards taps to the view's detail screen. loadGifts decides between the
 * two sources. fetchGifts runs the request on an RxJava io thread and handles the result on the
 * Android main thread. Every completed load calls the view's onCancel before showing gifts or an
 * error, and a successful fetch keeps the list so later loadGifts calls show it without another
 * request.
 */
package com.cysario.fly.mgm.trace;

import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.mgm.trace.model.TraceGiftDTO;
import com.cysario.fly.mgm.trace.model.TraceGiftListService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class GiftTracePresenterImpl implements GiftTracePresenter {
    GiftTraceView view;
    TraceGiftListService repository;
    /**
     * Holds the last list shown; set from the constructor, a successful fetch or the repository
     * listener.
     */
    List<TraceGiftDTO> gifts;

    public GiftTracePresenterImpl(final GiftTraceView view, final TraceGiftListService repository, final ArrayList<TraceGiftDTO> gifts) {
        try {
            this.view = view;
            this.repository = repository;
            // The repository reports through callback, which updates gifts and the view in the
            // same way as fetchGifts.
            this.repository.setListener(callback);
            if (gifts != null) {
                this.gifts = gifts;
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }


    TraceGiftListService.TraceGiftListListener callback = new TraceGiftListService.TraceGiftListListener() {
        @Override
        public void onSuccess(List<TraceGiftDTO> gifts) {
            try {
                //repository呼叫結束應先呼叫此方法
                view.onCancel();
                GiftTracePresenterImpl.this.gifts = gifts;
                view.showGifts(gifts);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }

        @Override
        public void onFailure() {
            try {
                //repository呼叫結束應先呼叫此方法
                view.onCancel();
                view.showError();
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    @Override
    public void loadGifts() {
        try {
            // A request is made only when no list is held, so a refresh with a non-empty list
            // shows that list again instead of fetching.
            if (FlyTextUtils.isListEmpty(gifts)) {
                //呼叫repository api前應呼叫此方法
                view.onResult("", false);
                fetchGifts();
            } else {
                view.onCancel();
                view.showGifts(gifts);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * 向伺服器取得禮物追蹤列表。
     */
    private void fetchGifts() {
        // The request is subscribed on the io scheduler and observed on the main thread, so the
        // view methods below run on the UI thread.
        ServiceRegistry.getInstance().mgmService.getGiftWhereList(DefaultParams.create())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<List<TraceGiftDTO>>>>() {
                    @Override
                    public void onError(Throwable e) {
                        try {
                            view.onCancel();
                            view.showError();
                            LogUtils.logException(e);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<List<TraceGiftDTO>>> response) {
                        try {
                            view.onCancel();
                            // Gifts are shown only when the HTTP call succeeded, a body exists and
                            // the body reports both an OK response and valid data; any other case
                            // shows the error.
                            if (response.isSuccessful() && response.body() != null && response.body().isResponseOK() && response.body().isDataValid()) {
                                gifts = response.body().getData();
                                view.showGifts(gifts);
                            } else
                                view.showError();
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                });
    }

    @Override
    public void onGiftClick(int position, TraceGiftDTO gift) {
        try {
            // Analytics has its own try so a tracking failure still lets the detail screen open.
            try {
                AnalyticsTracker.sendEventWithParam("禮物到哪兒列表", "看詳細", "label", gift.getGiftInfo().getItemName());
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }

            view.openGiftDetail(gift, gift.getSendTime());
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }
}
