/*
 * Loads card styles from the mgm service and turns the typed message, the sender name and the
 * chosen style into a CardShowDTO for preview. start and reloadCardStyles show the loading state,
 * then fetchCardStyles fills the shared cardStyles list and hands it to the view through
 * onCardStylesLoaded. sendCard reads that list, validates the input, builds the card and fills
 * postData when it exists. With post data the card goes to onSendDataLoaded; without it, it goes
 * to onCardLoaded. The loading flag keeps more than one style request from starting at a time.
 */
package com.cysario.fly.mgm.card;

import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.mgm.card.model.CardBase;
import com.cysario.fly.mgm.card.model.CardShowDTO;
import com.cysario.fly.mgm.card.model.CardStyleDTO;
import com.cysario.fly.mgm.model.SendGiftFriendBaseDTO;
import com.cysario.fly.mgm.model.SendGiftPostDTO;
import com.cysario.fly.mgm.model.SendableGiftDTO;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class CardEditPresenterImpl implements CardEditPresenter {
    private CardPreviewCallback view;
    /**
     * Set before a style request starts and cleared in both callbacks of fetchCardStyles, so
     * reloadCardStyles never starts a second request while one is running.
     */
    private boolean loading = false;

    /**
     * Null until the constructor receives a list or a fetch succeeds; sendCard treats null as not
     * loaded and reloads instead of building a card.
     */
    private List<CardStyleDTO> cardStyles;

    /**
     * When non-null, sendCard writes the sender, message and style id into this object and the
     * card goes to onSendDataLoaded; when null, the card is shown through onCardLoaded.
     */
    private SendGiftPostDTO postData;
    private SendableGiftDTO giftData;

    public CardEditPresenterImpl(CardPreviewCallback view, CardBase cardStatusModel,
                                 List<CardStyleDTO> cardStyles, SendGiftPostDTO postData, SendableGiftDTO giftData) {
        try {
            this.view = view;
            this.cardStyles = cardStyles;
            this.postData = postData;
            this.giftData = giftData;
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * validateInput
     *
     * @param content String
     * @param sender  String
     * @return boolean
     */
    private boolean validateInput(String content, String sender) {
        if (FlyTextUtils.isNullOrEmpty(sender)) {
            view.onLoadComplete();
            return false;
        }
        if (FlyTextUtils.isNullOrEmpty(content)) {
            return false;
        }
        return true;
    }

    @Override
    public void start() {
        try {
            view.onResult("", false);
            reloadCardStyles();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

    }

    /**
     * Prefixes every name with the separator and then strips the first one, e.g. [Ann, Bo] gives
     * "、Ann、Bo" and then "Ann、Bo". An empty list gives "", a null list throws inside the try and
     * also gives "", and a null name shows as "null".
     */
    public String joinReceiverNames(List<SendGiftFriendBaseDTO> matchMembers) {
        String selectedFriend = "";
        try {
            for (SendGiftFriendBaseDTO matchMember : matchMembers) {
                selectedFriend += "、" + matchMember.getName();
            }
            selectedFriend = selectedFriend.replaceFirst("、", "");
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        return selectedFriend;
    }

    @Override
    public void reloadCardStyles() {
        try {
            // The loading state is shown even when a request is already running; the running
            // request's callbacks later hide it.
            view.onResult("", false);
            if (loading) {
                return;
            }
            loading = true;
            fetchCardStyles();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }


    /**
     * The request is subscribed on an IO thread and both callbacks are delivered on the Android
     * main thread, so they can update views directly.
     */
    private void fetchCardStyles() {
        DefaultParams defaultParams = DefaultParams.create();
        ServiceRegistry.getInstance().mgmService.getCardStyles(defaultParams.getAppVersion(), defaultParams.getUserId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<List<CardStyleDTO>>>>() {
                    @Override
                    public void onError(Throwable e) {
                        try {
                            // onCancel hides the progress, then onSendError shows the retry text
                            // and a toast; loading is cleared so a retry can start a new request.
                            view.onCancel();
                            view.onSendError(e.getMessage());
                            loading = false;
                            LogUtils.logException(e);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<List<CardStyleDTO>>> response) {
                        try {
                            view.onCancel();
                            loading = false;
                            // Three outcomes: an HTTP failure or empty body reports the HTTP
                            // reason, an app-level failure reports the body's message, and only an
                            // OK body with valid data replaces cardStyles and refreshes the
                            // adapter.
                            if (response.isSuccessful() && response.body() != null) {
                                if (response.body().isResponseOK() && response.body().isDataValid()) {
                                    cardStyles = response.body().getData();
                                    view.onCardStylesLoaded(cardStyles);
                                } else {
                                    String errorMsg = response.body().getMessage();
                                    view.onSendError(errorMsg);
                                }
                            } else {
                                view.onSendError(response.message());
                            }
                        } catch (Exception ex) {
                        LogUtils.logException(ex);
                        }
                    }
                });
    }

    @Override
    public void sendCard(String content, String sender, int selectedStyle) {
        try {
            // Without styles there is nothing to index, so a tap on send only starts a reload.
            if (cardStyles == null) {
                reloadCardStyles();
                return;
            }

            if (validateInput(content, sender)) {
                // selectedStyle is the adapter's selected position; an index outside the list
                // throws, the outer catch logs it and no preview opens.
                CardStyleDTO styleDTO = cardStyles.get(selectedStyle);

                CardShowDTO cardDTO = new CardShowDTO();
                cardDTO.setCardStyleDTO(styleDTO);
                cardDTO.setContent(content);
                cardDTO.setSenderName(sender);
                // Preview defaults: bottom description shown, no reply or send button, not
                // receivable; the fragment turns the send button on before opening the preview.
                cardDTO.setShowBottomDescTitle(true);
                cardDTO.setShowReplyBtn(false);
                cardDTO.setShowSendBtn(false);
                cardDTO.setReceiveable(false);

                if (giftData != null) {
                    cardDTO.setGiftInfoDTO(giftData.getGiftInfo(), 0);
                }

                if (postData != null) {
                    postData.setSenderName(sender);
                    postData.setMessage(content);
                    postData.setCardStyleId(styleDTO.getId());
                    // The receivers' names become the bottom description, e.g. "Ann、Bo".
                    cardDTO.setBottomDescString(joinReceiverNames(postData.getMatchMemberGroup()));
                } else {
                    // Without post data there are no receivers, so the bottom description title
                    // set above is turned off again.
                    cardDTO.setShowBottomDescTitle(false);
                }

                if (postData != null) {
                    view.onSendDataLoaded(postData, cardDTO);
                } else {
                    view.onCardLoaded(cardDTO);
                }

                // Tracked in its own try so an analytics failure is logged apart from the card
                // work, which has already been handed to the view.
                try {
                    AnalyticsTracker.sendEventWithParam("\u9078\u64c7\u5361\u7247\u5167\u5bb9", "\u9ede\u64ca\u9810\u89bd", "label", styleDTO.getTitle());
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onMessageTagSelected(String messageContent) {
        try {
            // Analytics and the view update sit in separate tries, so a tracking failure does not
            // stop the tag text being used.
            AnalyticsTracker.sendEventWithParam("\u9078\u64c7\u5361\u7247\u5167\u5bb9", "\u9ede\u64ca\u8a0a\u606f", "label", messageContent);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        try{
            // The fragment inserts this text at the cursor, and onFbOrLineLoaded(false) then
            // enables the send button.
            view.onLoadError(messageContent);
            view.onFbOrLineLoaded(false);
        }catch (Exception ex) {
            LogUtils.logException(ex);
        }

    }

    @Override
    public void onStyleSelected(CardStyleDTO styleDTO) {
        try {
            AnalyticsTracker.sendEventWithParam("\u9078\u64c7\u5361\u7247\u5167\u5bb9", "\u9078\u64c7\u6a23\u5f0f", "label", styleDTO.getTitle());
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }
}
