/*
 * Loads the gifts a user can send, the list header and, when no gifts exist, a few recommended
 * deals, and pushes each result to a GiftListView. loadGifts is the entry point: given a list it
 * appends and shows it, given null it starts a network fetch, and either way it requests the
 * header if none is stored. The gift, header and recommendation requests finish independently and
 * each redraws the view from the shared gifts, header and products fields, so the view can be
 * drawn several times in any order. Tap handlers look items up by index, send an analytics event
 * and ask the view to navigate.
 */
package com.cysario.fly.mgm.send;

import com.cysario.fly.app.Config;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.BehaviorTypeEnum;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.mgm.model.SendableGiftDTO;
import com.cysario.fly.mgm.model.SendableGiftListDTO;
import com.cysario.fly.mgm.model.SendableGiftListLoader;
import com.cysario.fly.mgm.send.model.GiftListHeaderDTO;
import com.cysario.fly.mgm.send.model.SendGiftModel;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.observers.DisposableSingleObserver;
import retrofit2.Response;

public class GiftListPresenterImpl implements GiftListPresenter {

    /**
     * Registered on the SendableGiftListLoader in the constructor, so results produced by that
     * loader come back through onFailure and onSuccess below.
     */
    SendableGiftListLoader.SendableGiftListCallback listener;

    GiftListView view;
    SendableGiftListLoader model;
    /**
     * One list instance shared with the view: showGiftList, showSendDialog and the fragment's
     * saved arguments all receive this object, so it is cleared and refilled in place and never
     * reassigned after construction.
     */
    private List<SendableGiftDTO> gifts;
    /**
     * Stays null until fetchHeader succeeds; loadGifts checks for null to decide whether to
     * request the header again.
     */
    private GiftListHeaderDTO header;
    /**
     * Set only by a successful fetchRecommend; onRecommendClick indexes into it, so a tap before
     * it loads throws inside that method and is logged.
     */
    private List<ProductDTO> products;

    public GiftListPresenterImpl(GiftListView view, SendableGiftListLoader model, SendGiftModel sendGiftModel) {
        // Inside this anonymous class, view resolves to the constructor parameter rather than the
        // field, because the parameter shadows the field.
        listener = new SendableGiftListLoader.SendableGiftListCallback() {
            @Override
            public void onFailure() {
                try {
                    view.onCancel();
                    view.showError();
                    view.showGiftList(gifts, header);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            @Override
            public void onSuccess(SendableGiftListDTO giftList) {
                try {
                    view.onCancel();
                    // A totalCount of 0 empties the list even when getDataList has entries:
                    // totalCount 0 with three entries still shows an empty list and triggers the
                    // recommendation request below.
                    if (giftList == null || giftList.getDataList() == null || giftList.getTotalCount() == 0) {
                        gifts.clear();
                    }
                    else{
                        gifts.clear();
                        gifts.addAll(giftList.getDataList());
                    }
                    view.showGiftList(gifts, header);

                    if(gifts.size() == 0) {
                        // fetch recommended products
                        fetchRecommend(4);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        };
        try {
            this.view = view;
            this.model = model;
            this.model.setCallback(listener);
            gifts = new ArrayList<>();
        } catch (Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * fullLoad is sent as the string "true" or "false" alongside "0". The request runs on the io
     * scheduler and the observer runs on the Android main thread, which is what lets the callbacks
     * touch views directly.
     */
    private void fetchGifts(boolean fullLoad){

        ServiceRegistry.getInstance().mgmService.getSendGiftList(
                (fullLoad) ? "true" : "false", "0")
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new DisposableSingleObserver<Response<WebApiCmdResponse<SendableGiftListDTO>>>() {

                    // A transport failure keeps whatever gifts are already held and redraws them
                    // under the error state.
                    @Override
                    public void onError(Throwable e) {
                        try {
                            view.onCancel();
                            view.showError();
                            view.showGiftList(gifts, header);
                        } catch (Exception ex){
                            LogUtils.logException(ex);
                        }
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<SendableGiftListDTO>> response) {

                        try
                        {
                            view.onCancel();
                            // All four checks must pass: an HTTP 2xx status, a body, an OK command
                            // result and valid data. Anything else falls to the else branch.
                            if (response.isSuccessful()
                                    && response.body() != null
                                    && response.body().isResponseOK()
                                    && response.body().isDataValid())
                            {
                                if (response.body().getData().getDataList() == null ||
                                        response.body().getData().getTotalCount() == 0) {
                                    gifts.clear();
                                }
                                else{
                                    gifts.clear();
                                    gifts.addAll(response.body().getData().getDataList());
                                }

                                view.showGiftList(gifts, header);

                                // An empty result switches the screen to recommendations by
                                // requesting four products.
                                if(gifts.size() == 0) {
                                    // fetch recommended products
                                    fetchRecommend(4);
                                }

                            } else {
                                // Unlike onError, a rejected response clears the list, so the view
                                // shows its empty state together with the error.
                                gifts.clear();
                                view.showError();
                                view.showGiftList(gifts, header);
                            }
                        }
                        catch (Exception e){
                            LogUtils.logException(e);
                        }
                    }
                });
    }

    /**
     * Fetches the header using the OAuth token. On success the header is stored and the current
     * gifts are redrawn with it, so the empty-state header can appear even after the gift request
     * has already finished.
     */
    private void fetchHeader(){
        ServiceRegistry.getInstance().mgmService
                .getGiftListHeader(Config.getOauthToken())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new DisposableSingleObserver<Response<WebApiCmdResponse<GiftListHeaderDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        try {
                            view.onCancel();
                            view.showError();
                            LogUtils.logException(e);
                        } catch (Exception ex){
                            LogUtils.logException(ex);
                        }
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<GiftListHeaderDTO>> response) {

                        view.onCancel();
                        if (response.isSuccessful()
                                & response.body() != null
                                && response.body().isResponseOK()
                                && response.body().isDataValid())
                        {
                            header = response.body().getData();
                            view.showGiftList(gifts, header);
                        } else {
                            view.showError();
                        }
                    }
                });
    }

    /**
     * itemCount is sent as a decimal string. On success the products are stored so later taps can
     * index them, then handed to showRecommend.
     */
    private void fetchRecommend(int itemCount){
        ServiceRegistry.getInstance().mgmService
                .getRecommendCoffeeDeals(Config.getOauthToken(), Integer.toString(itemCount))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new DisposableSingleObserver<Response<WebApiCmdResponse<List<ProductDTO>>>>() {
                    @Override
                    public void onError(Throwable e) {
                        try {
                            view.showError();
                            LogUtils.logException(e);
                        } catch (Exception ex){
                            LogUtils.logException(ex);
                        }
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<List<ProductDTO>>> response) {

                        if (response.isSuccessful()
                                && response.body() != null
                                && response.body().isResponseOK()
                                && response.body().isDataValid())
                        {
                            products = response.body().getData();
                            view.showRecommend(products);
                        } else {
                            view.showError();
                        }
                    }
                });
    }

    /**
     * idx is a position in products. Analytics sits in its own try so a tracking failure still
     * opens the product detail; a null products list or a bad index skips both.
     */
    @Override
    public void onRecommendClick(int idx) {
        try {
            ProductDTO product = products.get(idx);
            try {
                String eventLabel = String.format("送禮列表", BehaviorTypeEnum.getTrackingNameById(product.getBehaviorType()));
                AnalyticsTracker.sendEventWithParam(eventLabel, "點擊推薦檔次", "bid", "" + product.getId());
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            view.openProductDetail(product);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void loadGifts(List<SendableGiftDTO> gifts) {
        try {
            if (gifts != null){
                this.gifts.addAll(gifts);
                view.showGiftList(this.gifts, header);
            } else {
                view.onResult("", false);
                fetchGifts(true);
            }

            if (header == null){
                fetchHeader();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * idx indexes gifts directly, because the fragment already subtracts one from its adapter
     * position. Tracking failure is isolated as in onRecommendClick. The dialog receives both the
     * chosen gift and the whole shared list.
     */
    @Override
    public void onGiftClick(int idx) {

        try {
            try {
                AnalyticsTracker.sendEventWithParam("送禮列表", "送禮", "label", gifts.get(idx).getGiftInfo().getItemName());
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            view.showSendDialog(gifts.get(idx), gifts);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
