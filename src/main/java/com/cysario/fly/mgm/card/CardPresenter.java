/*
 * Drives the card screen: bind fills a CardView2 from a CardShowDTO, and each user action changes
 * the view, sends a request through ServiceRegistry's mgmService, or both, and then records an
 * analytics event. Whether a SendGiftPostDTO was supplied decides the path. With one, send and
 * confirm post the gift and events are tagged with the recipients' channel; without one, they post
 * a card reply. Requests run on the RxJava io scheduler and report on the Android main thread.
 * There each callback first calls onCancel on the view and then shows success, the result or an
 * error message.
 */
package com.cysario.fly.mgm.card;

import com.cysario.fly.app.network.NetCodeDataMessageResponse;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.callback.Runnable2;
import com.cysario.fly.mgm.card.model.CardDataRequest;
import com.cysario.fly.mgm.card.model.CardShowDTO;
import com.cysario.fly.mgm.model.SendGiftFriendBaseDTO;
import com.cysario.fly.mgm.model.SendGiftLinkDTO;
import com.cysario.fly.mgm.model.SendGiftLinkLoader;
import com.cysario.fly.mgm.model.SendGiftPostDTO;
import com.cysario.fly.mgm.receive.model.ReceiveGiftRequest;

import io.reactivex.observers.DisposableSingleObserver;

import java.util.Calendar;
import java.util.List;

import retrofit2.Response;

public class CardPresenter implements Runnable2 {
    /**
     * Registered on the CardDataRequest in the constructor. Both outcomes call onCancel before
     * showing the result, and exceptions from the view are logged instead of propagating into the
     * request's callback.
     */
    CardDataRequest.Callback cardListener = new CardDataRequest.Callback() {
        @Override
        public void onFailure() {
            try {
                CardPresenter.this.view.onCancel();
                // The failure callback carries no detail, so an empty message is shown.
                CardPresenter.this.view.showError("");
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public void onSuccess(NetCodeDataMessageResponse netCodeDataMessageResponse) {
            try {
                CardPresenter.this.view.onCancel();
                CardPresenter.this.view.showSuccess();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };
    /**
     * The card being shown; bind, every action and every analytics event read it. If it is null,
     * each of them ends in a logged exception.
     */
    CardShowDTO card;
    private CardDataRequest cardModel;
    /**
     * Registered on the SendGiftLinkLoader in the constructor. On success the returned link DTO
     * goes to onGiftSent, the same view call that postGift makes.
     */
    SendGiftLinkLoader.SendGiftLinkCallback giftListener = new SendGiftLinkLoader.SendGiftLinkCallback() {
        @Override
        public void onFailure() {
            try {
                CardPresenter.this.view.onCancel();
                CardPresenter.this.view.showError("");
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public void onSuccess(SendGiftLinkDTO sendGiftLinkDTO) {
            try {
                CardPresenter.this.view.onCancel();
                CardPresenter.this.view.onGiftSent(sendGiftLinkDTO);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };
    SendGiftLinkLoader giftModel;
    /**
     * Only chooses which send button bind shows; the request path is chosen by sendPost instead.
     */
    private boolean sendMode = false;
    /**
     * Non-null means gift mode: send and confirm call postGift, and view, send, confirm and close
     * events are tagged with the recipients' channel via trackEvent.
     */
    SendGiftPostDTO sendPost;
    CardView2 view;

    /**
     * Wires the two listener fields into their models, so callbacks from either model reach this
     * presenter's view.
     */
    public CardPresenter(CardView2 cardView2, ReceiveGiftRequest receiveDataRequest, CardDataRequest cardDataRequest, SendGiftLinkLoader sendGiftLinkLoader, CardShowDTO cardShowDTO, SendGiftPostDTO sendGiftPostDTO, boolean sendMode) {
        this.view = cardView2;
        this.card = cardShowDTO;
        this.cardModel = cardDataRequest;
        cardDataRequest.setCallback(this.cardListener);
        this.giftModel = sendGiftLinkLoader;
        sendGiftLinkLoader.setCallback(this.giftListener);
        this.sendPost = sendGiftPostDTO;
        this.sendMode = sendMode;
    }

    /**
     * Posts a card reply. The style id travels as a decimal string, so style 7 is sent as "7".
     */
    private void postCard(String cardId, String content, String senderName, int cardStyleId) {
        // subscribeOn applies upstream wherever it appears in the chain, so the request runs on
        // the io scheduler while observeOn delivers both callbacks on the main thread.
        ServiceRegistry.getInstance().mgmService.replyCard(cardId, content, senderName, Integer.toString(cardStyleId))
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(new DisposableSingleObserver<Response<WebApiCmdResponse>>() {
                @Override
                public void onError(Throwable e) {
                    try {
                        CardPresenter.this.view.onCancel();
                        // The error itself is only logged; the user sees an empty message.
                        CardPresenter.this.view.showError("");
                        LogUtils.logException(e);
                    } catch(Exception ex) {
                        LogUtils.logException(ex);
                    }
                }

                @Override
                public void onSuccess(Response<WebApiCmdResponse> webApiCmdResponse) {
                    try {
                        CardPresenter.this.view.onCancel();
                        // Three outcomes. An HTTP success whose body reports OK shows success. An
                        // HTTP success whose body reports failure shows the server's message. A
                        // non-2xx status or an empty body shows Retrofit's HTTP status message.
                        if (webApiCmdResponse.isSuccessful() && webApiCmdResponse.body() != null) {
                            if (webApiCmdResponse.body().isResponseOK()) {
                                CardPresenter.this.view.showSuccess();
                            } else {
                                CardPresenter.this.view.showError(webApiCmdResponse.body().getMessage());
                            }
                        } else {
                            CardPresenter.this.view.showError(webApiCmdResponse.message());
                        }
                    } catch(Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
    }

    /**
     * Builds the analytics category from two facts: isPreview picks the preview-page or the page
     * wording, and the presence of gift info picks the card or the gift label. The label parameter
     * is the style title for a card or the item name for a gift. For example, a preview of a card
     * without gift info is sent under 卡片預覽頁(卡片) with the style's title.
     */
    private void trackPage(String eventName, CardShowDTO card) {
        String cardName;
        String title;

        try {
            if (card.getGiftInfoDTO() == null) {
                cardName = "卡片";
                title = card.getCardStyleDTO().getTitle();
            } else {
                cardName = "禮物";
                title = card.getGiftInfoDTO().getItemName();
            }

            AnalyticsTracker.sendEventWithParam(card.isPreview() ? String.format("卡片預覽頁(%s)", cardName) :
                    String.format("卡片頁(%s)", cardName), eventName, "label", title);
        } catch(Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Fills the single %s in eventName with the recipients' channel, then hands off to trackPage.
     * One recipient maps its type to a channel word, and two or more give 多人. So 點擊送出(%s) with one
     * Line friend becomes 點擊送出(Line). A null or empty list leaves eventName unformatted.
     */
    private void trackEvent(String eventName, CardShowDTO card, List<SendGiftFriendBaseDTO> friendList) {
        String action;

        try {
            if (friendList != null && friendList.size() > 0) {
                if (friendList.size() == 1) {
                    switch (friendList.get(0).getType()) {
                        case Line:
                            action = "Line";
                            break;
                        case Facebook:
                            action = "Messenger";
                            break;
                        case Email:
                            action = "Email";
                            break;
                        case Phone:
                            action = "手機";
                            break;
                        default:
                            action = "不明";
                            break;
                    }
                } else {
                    action = "多人";
                }

                // A name with no format specifier, such as 點擊看卡片, comes through String.format
                // unchanged.
                eventName = String.format(eventName, action);
            }
            trackPage(eventName, card);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Sends the whole SendGiftPostDTO. The body must be OK and its data valid before the data
     * reaches onGiftSent. Otherwise the server's message or the HTTP status message is shown.
     */
    private void postGift(SendGiftPostDTO post) {
        ServiceRegistry.getInstance().mgmService.sendGift(post)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(new DisposableSingleObserver<Response<WebApiCmdResponse<SendGiftLinkDTO>>>() {
                @Override
                public void onError(Throwable ex) {
                    try {
                        CardPresenter.this.view.onCancel();
                        CardPresenter.this.view.showError("");
                        LogUtils.logException(ex);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }

                @Override
                public void onSuccess(Response<WebApiCmdResponse<SendGiftLinkDTO>> response) {
                    CardPresenter.this.view.onCancel();
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().isResponseOK() && response.body().isDataValid()) {
                            CardPresenter.this.view.onGiftSent(response.body().getData());
                        } else {
                            CardPresenter.this.view.showError(response.body().getMessage());
                        }
                    } else {
                        CardPresenter.this.view.showError(response.message());
                    }
                }
            });
    }

    /**
     * Replies to a received gift, identified by its access code. result selects both the value
     * sent and which confirmation the view shows.
     */
    private void answerAccessCode(String accessCode, boolean result) {
        // "1" accepts, "2" declines
        ServiceRegistry.getInstance().mgmService.updateGift(accessCode, result ? "1" : "2")
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(new DisposableSingleObserver<Response<WebApiCmdResponse>>() {
                @Override
                public void onError(Throwable ex) {
                    try {
                        CardPresenter.this.view.onCancel();
                        // Shows the exception's own message, whereas the other error paths show an
                        // empty string.
                        CardPresenter.this.view.showError(ex.getMessage());
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }

                @Override
                public void onSuccess(Response<WebApiCmdResponse> response) {
                    try {
                        CardPresenter.this.view.onCancel();
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isResponseOK()) {
                                if (result) {
                                    CardPresenter.this.view.showAccepted();
                                } else {
                                    CardPresenter.this.view.showDeclined();
                                }

                                // After either answer, accept or decline, the reply button is
                                // shown.
                                CardPresenter.this.view.showReplyButton();
                            } else {
                                CardPresenter.this.view.showError(response.body().getMessage());
                            }
                        } else {
                            CardPresenter.this.view.showError(response.message());
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
    }

    /**
     * Closes the view before tracking. trackPage catches its own exceptions, so tracking cannot
     * stop the close.
     */
    public void onLaterReply() {
        try {
            this.view.close();
            trackPage("點擊稍後回覆", this.card);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * In gift mode the event is tagged with the recipients via trackEvent; otherwise it goes
     * straight to trackPage.
     */
    public void onViewCard() {
        try {
            this.view.showCardDetail();
            if (this.sendPost != null) {
                trackEvent("點擊看卡片", this.card, this.sendPost.getMatchMemberGroup());
            } else {
                trackPage("點擊看卡片", this.card);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void onViewGift() {
        try {
            this.view.showGiftDetail();
            if (this.sendPost != null) {
                trackEvent("點擊看禮物", this.card, this.sendPost.getMatchMemberGroup());
            } else {
                trackPage("點擊看禮物", this.card);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Calls onResult("", false) on the view, then starts the request. The event is tracked as soon
     * as the request is started, whatever its outcome.
     */
    public void onSend() {
        try {
            this.view.onResult("", false);
            if (this.sendPost != null) {
                postGift(this.sendPost);
                trackEvent("點擊送出(%s)", this.card, this.sendPost.getMatchMemberGroup());
            } else {
                // A card without a style DTO throws here. The exception is logged, and nothing is
                // posted or tracked.
                postCard(this.card.getId(), this.card.getContent(), this.card.getSenderName(), this.card.getCardStyleDTO().getId());
                trackPage("點擊送出", this.card);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void onClose() {
        try {
            this.view.close();
            if (this.sendPost != null) {
                trackEvent("點擊關閉", this.card, this.sendPost.getMatchMemberGroup());
            } else {
                trackPage("點擊關閉", this.card);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Pushes each field of the card into the view and calls render only at the end. An exception
     * at any step is logged, and render is then skipped.
     */
    public void bind() {
        try {
            this.view.showCardStyle(this.card.getCardStyleDTO());
            if (this.card.getGiftInfoDTO() != null) {
                this.view.showGift(this.card.getGiftInfoDTO(), this.card.getQuantity());
            } else {
                this.view.hideGift();
            }

            // A null receiver name becomes an empty string; the flag tells the view whether this
            // is gift mode.
            this.view.setReceiver(card.getReceiverName() == null ? "" : this.card.getReceiverName(), this.sendPost != null);
            this.view.setPageTitle(this.card.getPageTitle());
            this.view.setContent(this.card.getContent(), this.card.getSenderName());
            if (this.card.isShowReplyBtn()) {
                this.view.showReplyButton();
            }
            if (this.card.isShowSendBtn()) {
                // sendMode only picks which send button appears.
                if (this.sendMode) {
                    this.view.showGiftSendButton();
                } else {
                    this.view.showSendButton();
                }
            }
            if (this.card.isReceiveable()) {
                // expiry is three days after the send time
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(this.card.getSendTime());
                // Field 5 is Calendar.DATE, so the add rolls across month ends: a card sent on the
                // 30th of a 31-day month expires on the 2nd of the next month.
                calendar.add(5, 3);
                this.view.showExpiry(calendar);
            }
            this.view.render();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Accepts using the card's access code; onDecline makes the same call with false.
     */
    public void onAccept() {
        try {
            this.view.onResult("", false);
            this.answerAccessCode(this.card.getAccessCode(), true);
            trackPage("點擊接受", this.card);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Makes the same request as onSend and differs only in the tracked event names.
     */
    public void onConfirm() {
        try {
            this.view.onResult("", false);
            if (this.sendPost != null) {
                postGift(this.sendPost);
                trackEvent("點擊確認(%s)", this.card, this.sendPost.getMatchMemberGroup());
            } else {
                postCard(this.card.getId(), this.card.getContent(), this.card.getSenderName(), card.getCardStyleDTO().getId());
                trackPage("點擊確認", this.card);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void onDecline() {
        try {
            this.view.onResult("", false);
            this.answerAccessCode(this.card.getAccessCode(), false);
            trackPage("點擊婉拒", this.card);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Hands the card id and sender name to the view to start a reply; no request is made here.
     */
    public void onReplyCard() {
        try {
            this.view.replyToCard(this.card.getId(), this.card.getSenderName());
            trackPage("點擊回覆卡片", this.card);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
