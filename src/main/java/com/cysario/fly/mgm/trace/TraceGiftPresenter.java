/*
 * Drives the gift-trace detail screen: it loads a gift's detail and receiver list, cancels a send
 * for one receiver, and fetches the sent card or a received card. Each result goes to
 * TraceGiftDetailView. Every request goes through mgmService, subscribed on the io scheduler, with
 * results delivered on the Android main thread. Each action first calls view.onResult("", false),
 * and every callback, success or error, starts with view.onCancel() before showing data or
 * showLoadError. The last loaded detail is kept in giftDetail, which onGiftItemClick and
 * loadSentCard read later, so both depend on an earlier successful load.
 */
package com.cysario.fly.mgm.trace;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.DateUtility;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.mgm.card.model.CardDetailDTO;
import com.cysario.fly.mgm.card.model.CardShowDTO;
import com.cysario.fly.mgm.card.model.CardSource;
import com.cysario.fly.mgm.receive.model.ResultListener;
import com.cysario.fly.mgm.trace.model.ReceiverItemDTO;
import com.cysario.fly.mgm.trace.model.TraceGiftDetailDTO;
import com.cysario.fly.mgm.trace.model.TraceGiftDetailService;

import retrofit2.Response;

public class TraceGiftPresenter implements TraceGiftView {
    TraceGiftDetailService model;
    TraceGiftDetailView view;
    /**
     * The constructor registers callback on model. Both callback and requestGiftDetail store a
     * successful result in giftDetail and show it in the same way.
     */
    TraceGiftDetailService.TraceGiftDetailListener callback;

    /**
     * The last successfully loaded detail. It stays null until a load succeeds, and a read before
     * then throws inside the caller's try and is only logged.
     */
    TraceGiftDetailDTO giftDetail;

    /**
     * Gift id and raw creation time, both given at construction. Every detail load reuses them,
     * and onSentCardClick uses createTime as well.
     */
    private String giftId = "";
    private String createTime = "";

    /**
     * No request is made here. The view gets data only after reloadGiftDetail runs or the model
     * fires the registered callback. The listener reads this.view only when it fires, so assigning
     * view after creating it is enough.
     */
    public TraceGiftPresenter(TraceGiftDetailView view, TraceGiftDetailService model, CardSource cardSource, ResultListener receiveModel, String oid, String createTime) {
        this.callback =  new TraceGiftDetailService.TraceGiftDetailListener() {
            @Override
            public void onFailure() {
                try {
                    TraceGiftPresenter.this.view.onCancel();
                    TraceGiftPresenter.this.view.showLoadError();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            @Override
            public void onSuccess(TraceGiftDetailDTO detail) {
                try {
                    TraceGiftPresenter.this.view.onCancel();
                    TraceGiftPresenter.this.giftDetail = detail;
                    TraceGiftPresenter.this.view.showGiftDetail(TraceGiftPresenter.this.giftDetail, TraceGiftPresenter.this.giftDetail.getReceiverList());
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        };

        this.view = view;
        this.model = model;
        this.giftId = oid;
        this.createTime = createTime;

        model.setListener(this.callback);
    }

    /**
     * A response counts only when the HTTP call succeeded, a body exists, and the body reports
     * both an OK result and valid data. Any other outcome shows the load error, and so does a
     * network error, which also records the message.
     */
    private void requestGiftDetail(String oid, String createTime) {
        ServiceRegistry.getInstance().mgmService.getGiftWhereItem(oid, createTime)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<TraceGiftDetailDTO>>>() {
                            @Override
                            public void onError(Throwable e) {
                                try {
                                    TraceGiftPresenter.this.view.onCancel();
                                    TraceGiftPresenter.this.view.showLoadError();
                                    LogUtils.logAndRecordError(e.getMessage());
                                } catch (Exception exc) {
                                    LogUtils.logException(exc);
                                }
                            }

                            @Override
                            public void onSuccess(Response<WebApiCmdResponse<TraceGiftDetailDTO>> response) {
                                try {
                                    TraceGiftPresenter.this.view.onCancel();
                                    if (response.isSuccessful() && response.body() != null
                                            && response.body().isResponseOK() && response.body().isDataValid()) {
                                        TraceGiftPresenter.this.giftDetail = response.body().getData();
                                        TraceGiftPresenter.this.view.showGiftDetail(TraceGiftPresenter.this.giftDetail, TraceGiftPresenter.this.giftDetail.getReceiverList());
                                    } else {
                                        TraceGiftPresenter.this.view.showLoadError();
                                    }
                                } catch (Exception e) {
                                    LogUtils.logException(e);
                                }
                            }
                        });
    }

    /**
     * The raw createTime is reformatted with the SlashAndColonSecond delimiter before it is sent
     * as the time argument. If formatting fails, the failure is logged and no request goes out.
     */
    private void loadGiftDetail() {
        try {
            view.onResult("", false);
            String where_time = DateUtility.formatDateString(createTime, DateUtility.Delimiter.SlashAndColonSecond);
            requestGiftDetail(this.giftId, where_time);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Sends the receiver's code with the fixed status argument "3". Only isResponseOK is checked,
     * because this reply carries no typed data. On success the whole detail is reloaded so the
     * list shows the new state, and that reload calls onResult again before its request.
     */
    private void cancelGiftSend(String aid) {
        ServiceRegistry.getInstance().mgmService.updateGift(aid, "3")
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse>>() {
                    @Override
                    public void onError(Throwable e) {
                        try {
                            TraceGiftPresenter.this.view.onCancel();
                            TraceGiftPresenter.this.view.showLoadError();
                            LogUtils.logException(e);
                        } catch (Exception exc) {
                            LogUtils.logException(exc);
                        }
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse> response) {
                        try {
                            TraceGiftPresenter.this.view.onCancel();
                            if (response.isSuccessful() && response.body() != null
                                    && response.body().isResponseOK()) {
                                TraceGiftPresenter.this.loadGiftDetail();
                            } else {
                                TraceGiftPresenter.this.view.showLoadError();
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                });
    }

    /**
     * Fetches a card by sender id. It copies the id, template, message and sender name from the
     * card data, and the receiver name from the outer data, into a CardShowDTO. Sending, replying,
     * receiving and the bottom description are all turned off. Unlike loadReceivedCard, it
     * attaches the gift data from giftDetail, so a detail must already be loaded.
     */
    private void loadSentCard(String replyMsgId) {
        ServiceRegistry.getInstance().mgmService.getCardBySender(replyMsgId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<CardDetailDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        try {
                            TraceGiftPresenter.this.view.onCancel();
                            TraceGiftPresenter.this.view.showLoadError();
                            LogUtils.logException(e);
                        } catch (Exception exc) {
                            LogUtils.logException(exc);
                        }
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<CardDetailDTO>> response) {
                        try {
                            TraceGiftPresenter.this.view.onCancel();
                            if (response.isSuccessful() && response.body() != null
                                    && response.body().isResponseOK() && response.body().isDataValid()) {

                                CardShowDTO cardSrc = new CardShowDTO();

                                cardSrc.setId(response.body().getData().getCardDataDTO().getId());
                                cardSrc.setCardStyleDTO(response.body().getData().getCardDataDTO().getTemplate());
                                cardSrc.setContent(response.body().getData().getCardDataDTO().getMessage());
                                cardSrc.setSenderName(response.body().getData().getCardDataDTO().getSenderName());
                                cardSrc.setReceiverName(response.body().getData().getReceiveName());

                                // 在瀏覽禮物時，不再寄卡片、隱藏區塊
                                cardSrc.setShowSendBtn(false);
                                cardSrc.setGiftInfoDTO(TraceGiftPresenter.this.giftDetail.getGiftData(), 0);
                                cardSrc.setShowBottomDescTitle(false);
                                cardSrc.setBottomDescString(null);
                                cardSrc.setAccessCode(null);
                                cardSrc.setReceiveable(false);
                                cardSrc.setShowReplyBtn(false);
                                TraceGiftPresenter.this.view.showCard(cardSrc);
                            } else {
                                TraceGiftPresenter.this.view.showLoadError();
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                });
    }

    /**
     * Uses the same mapping as loadSentCard, but fetches the card through getCardMessage with the
     * fixed argument "1" and attaches no gift data.
     */
    private void loadReceivedCard(String replyMsgId) {
        ServiceRegistry.getInstance().mgmService.getCardMessage(replyMsgId, "1")
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<CardDetailDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        try {
                            TraceGiftPresenter.this.view.onCancel();
                            TraceGiftPresenter.this.view.showLoadError();
                            LogUtils.logException(e);
                        } catch (Exception exc) {
                            LogUtils.logException(exc);
                        }
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<CardDetailDTO>> response) {
                        try {
                            TraceGiftPresenter.this.view.onCancel();
                            if (response.isSuccessful() && response.body() != null
                                    && response.body().isResponseOK() && response.body().isDataValid()) {

                                CardShowDTO cardSrc = new CardShowDTO();

                                cardSrc.setId(response.body().getData().getCardDataDTO().getId());
                                cardSrc.setCardStyleDTO(response.body().getData().getCardDataDTO().getTemplate());
                                cardSrc.setContent(response.body().getData().getCardDataDTO().getMessage());
                                cardSrc.setSenderName(response.body().getData().getCardDataDTO().getSenderName());
                                cardSrc.setReceiverName(response.body().getData().getReceiveName());

                                // 在瀏覽禮物時，不再寄卡片、隱藏區塊
                                cardSrc.setShowSendBtn(false);
                                cardSrc.setGiftInfoDTO(null, 0);
                                cardSrc.setShowBottomDescTitle(false);
                                cardSrc.setBottomDescString(null);
                                cardSrc.setAccessCode(null);
                                cardSrc.setReceiveable(false);
                                cardSrc.setShowReplyBtn(false);
                                TraceGiftPresenter.this.view.showCard(cardSrc);
                            } else {
                                TraceGiftPresenter.this.view.showLoadError();
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                });
    }

    /**
     * Opens the item by the gift data's bid and logs an analytics event labelled with the item
     * name. Both steps read giftDetail.
     */
    @Override
    public void onGiftItemClick() {
        try {
            view.showGiftItem(giftDetail.getGiftData().getBid());
            AnalyticsTracker.sendEventWithParam("禮物到哪兒明細", "點擊商品資訊", "label", giftDetail.getGiftData().getItemName());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Starts the received-card request with the item's replyMsgId, then logs the analytics event
     * without waiting for the result.
     */
    @Override
    public void onReceivedCardClick(ReceiverItemDTO item) {
        try {
            view.onResult("", false);
            loadReceivedCard(item.getReplyMsgId());
            AnalyticsTracker.sendEventNoParams("禮物到哪兒明細", "點擊收到的卡片");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Public entry point for loading the detail; the constructor itself loads nothing.
     */
    @Override
    public void reloadGiftDetail() {
        loadGiftDetail();
    }

    /**
     * The id passed to loadSentCard is the gift's creation time, formatted the same way as the
     * time argument in loadGiftDetail.
     */
    @Override
    public void onSentCardClick() {
        try {
            view.onResult("", false);
            String where_create = DateUtility.formatDateString(createTime, DateUtility.Delimiter.SlashAndColonSecond);
            String replyMsgId = where_create;
            loadSentCard(replyMsgId);
            AnalyticsTracker.sendEventNoParams("禮物到哪兒明細", "點擊我寄出的卡片");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Cancels using the item's asCode. The detail reloads only after the server accepts the
     * cancel.
     */
    @Override
    public void onCancelSendClick(ReceiverItemDTO item) {
        try {
            view.onResult("", false);
            cancelGiftSend(item.getAsCode());
            AnalyticsTracker.sendEventNoParams("禮物到哪兒明細", "點擊取消送禮");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
