/*
 * Presenter for an EventInfoView, which must be the Context it is built with, or the cast throws
 * ClassCastException. refreshEvent shows loading and fetches one curation by event id and type; a
 * good response is stored for later sharing and rules clicks and shown, with a discount banner
 * only when the server reports a discount and the local switch is on. showCurations instead stores
 * a caller's list that shareItem indexes by position. cancel clears pending subscriptions and
 * releases the request manager.
 */
package com.cysario.fly.event.presenter;

import android.content.Context;

import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.Config;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.event.EventApi;
import com.cysario.fly.event.EventDataType;
import com.cysario.fly.event.model.EventInfoDTO;
import com.cysario.fly.event.model.EventRequestManager;
import com.cysario.fly.event.model.GetCurationByEventIdRequest;
import com.cysario.fly.event.view.EventInfoView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class EventInfoPresenter {

    private Context context;
    private EventInfoView view;
    private EventRequestManager eventRequests;
    private EventInfoDTO event;
    private ArrayList<EventInfoDTO> curationList;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Off until setDiscountEnabled(true); gates only the banner after a load, not sharing or
     * rules.
     */
    private boolean discountEnabled = false;

    public EventInfoPresenter(Context context) {
        this.context = context;
        this.view = (EventInfoView) context;
        eventRequests = ModelFactory.createEventModel();
    }

    private void loadEvent(int eventId, int type) {
        EventApi adapter = ServiceRegistry.getInstance().eventService;
        String token = Config.getOauthToken();

        // Type comes first and event id second, both as strings.
        GetCurationByEventIdRequest request = new GetCurationByEventIdRequest(String.valueOf(type), String.valueOf(eventId));
        // Added to the composite so cancel can drop it with other pending calls.
        disposables.add(adapter.getCurationByEventId(token, request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebApiCmdResponse<EventInfoDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        // A network failure hides the loading state before showing the error,
                        // matching the success path.
                        view.hideLoading();
                        view.showLoadError();
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<EventInfoDTO>> t) {
                        view.hideLoading();

                        if ((!t.isSuccessful())||
                                t.body() == null||
                                !t.body().isResponseOK() ||
                                !t.body().isDataValid() ) {
                            view.showLoadError();
                            return;
                        }

                        // Kept for shareItem and onRulesClick, which read it later; it stays null
                        // until the first successful load.
                        event = t.body().getData();
                        view.showTitle(event.getTitle());
                        view.showEventInfo(event);
                        if (event.hasAvailableDiscount() && discountEnabled) {
                            view.showDiscountBanner(event.getType(), event.getEventId(), event.getBannerImageUrl());
                        }
                    }
                }));

    }

    public void resetView() {
        view.showDefaultView();
    }

    /**
     * 點擊item，目前不做處理
     **/
    public void onItemClick(EventDataType type, int position) {
    }


    /**
     * 依型態與position分享資訊
     *
     * @param type     EventDataType
     * @param position item position
     */
    public void shareItem(EventDataType type, int position) {
        switch (type) {
            case SingleEvent:
                if (event != null) {
                    view.showShareInfo(event.getShareUrl(), event.getTitle(), event.hasAvailableDiscount());
                }
                break;
            case CurationList:
                // position must be a valid index into the stored list, since get throws otherwise.
                if (curationList != null && !curationList.isEmpty()) {
                    view.showShareInfo(curationList.get(position).getShareUrl(), curationList.get(position).getTitle(), curationList.get(position).hasAvailableDiscount());
                }
                break;
            default:
                break;

        }
    }


    /**
     * 打開活動說明頁面
     */
    public void onRulesClick() {
        try {
            // Without a discount and without a description there is nothing to show, so no page
            // opens and nothing is tracked.
            if (!event.hasAvailableDiscount() && FlyTextUtils.isNullOrEmpty(event.getEventDescription())) {
                return;
            }
            view.showEventRules(event.getType(), event.getEventId(), event.getBannerImageUrl());
            AnalyticsTracker.sendEventWithParam("策展列表", "點擊活動辦法", "label", String.valueOf(event.getEventId()));
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    public void cancel() {
        // clear, unlike dispose, leaves the composite usable, so refreshEvent still works after
        // cancel.
        disposables.clear();
        if (eventRequests != null) {
            eventRequests.release();
        }

    }

    public void setDiscountEnabled(boolean discountEnabled) {
        this.discountEnabled = discountEnabled;
    }

    public void showCurations(List<EventInfoDTO> items, int defaultPostion) {
        // items must be an ArrayList or null, else this cast throws ClassCastException; the list
        // is kept by reference for shareItem.
        curationList = (ArrayList<EventInfoDTO>) items;
        // Loading is shown and hidden around a synchronous call, so it is visible only while
        // showCurationList runs.
        view.showLoading();
        view.showCurationList(items, defaultPostion);
        view.hideLoading();
    }

    public void setTitle(String title) {
        view.showTitle(title);
    }


    public void refreshEvent(int eventId, int type) {
        // Both callbacks of loadEvent hide this loading state.
        view.showLoading();
        loadEvent(eventId, type);
    }

}
