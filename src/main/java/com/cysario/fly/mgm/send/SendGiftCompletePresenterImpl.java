/*
 * Runs the send-gift completion screen. start sets the deal name and, when a gift link exists,
 * reveals the share controls for each matched friend type. It then reports a result and fetches
 * hot deals as recommendations. Share clicks log an analytics event, then pass label and link to
 * the view only when the link is non-empty. The fetched list is kept in productList so a clicked
 * grid position can be turned back into a product.
 */
package com.cysario.fly.mgm.send;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.deal.product.model.ProductListDTO;
import com.cysario.fly.mgm.model.ProductListLoader;
import com.cysario.fly.mgm.model.SendGiftFriendBaseDTO;
import com.cysario.fly.mgm.model.SendGiftLinkDTO;
import com.cysario.fly.mgm.model.SendGiftPostDTO;

import retrofit2.Response;

public class SendGiftCompletePresenterImpl implements SendGiftCompletePresenter {

    SendGiftCompleteView view;
    SendGiftPostDTO postDto;
    private ProductListLoader model;
    private SendGiftLinkDTO linkDto;
    private String label;
    /**
     * Null until a load succeeds, so a recommendation click before then throws and is logged.
     */
    private ProductListDTO productList;

    public SendGiftCompletePresenterImpl(SendGiftCompleteView view, SendGiftLinkDTO linkDto, SendGiftPostDTO postDto, String label, ProductListLoader model) {
        try {
            this.view = view;
            this.linkDto = linkDto;
            this.label = label;
            this.postDto = postDto;
            this.model = model;
            // Both this loader callback and loadRecommendations write productList and update the
            // view.
            model.setCallback(modelCallback);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    @Override
    public void onShareLineClicked() {
        try {
            // Tracking has its own try, so a failed event still lets the share go ahead.
            AnalyticsTracker.sendEventWithParam("\u9001\u79ae\u6210\u529f",
                    "\u9ede\u64caLine\u9078\u64c7\u597d\u53cb", "label", label);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            // With a null or empty link the click does nothing beyond the analytics event.
            if (isLinkValid(linkDto)) {
                view.shareLine(label, linkDto.getAccessLink());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onShareMessengerClicked() {
        try {
            AnalyticsTracker.sendEventWithParam("\u9001\u79ae\u6210\u529f",
                    "\u9ede\u64caMessenger\u9078\u64c7\u597d\u53cb", "label", label);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            if (isLinkValid(linkDto)) {
                view.shareMessenger(label, linkDto.getAccessLink());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    protected ProductListLoader.ProductListCallback modelCallback = new ProductListLoader.ProductListCallback() {
        @Override
        public void onFailure() {
            try {
                view.onCancel();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public void onSuccess(ProductListDTO result) {
            try {
                // The stored list must match what the adapter shows, because onRecommendClicked
                // indexes into it by grid position.
                productList = result;
                view.onCancel();
                view.showRecommendList(result.getDealList());
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    private void loadRecommendations() {
        // The request runs on the io scheduler and results arrive on the main thread, so the view
        // calls below touch widgets on the UI thread.
        ServiceRegistry.getInstance().mgmService.getHotDeals()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<ProductListDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        try {
                            view.onCancel();
                            LogUtils.logException(e);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }

                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<ProductListDTO>> response) {
                        // onCancel runs before any checks, so it is called on every response, as
                        // it also is in onError.
                        view.onCancel();
                        if (response.isSuccessful() && response.body() != null) {
                            // Both body flags must hold; otherwise the message is logged and
                            // productList and the grid keep their previous contents.
                            if (response.body().isResponseOK() && response.body().isDataValid()) {
                                productList = response.body().getData();
                                view.showRecommendList(response.body().getData().getDealList());

                            } else {
                                LogUtils.logAndRecordError(response.body().getMessage());
                            }
                        } else {
                            LogUtils.logAndRecordError(response.message());
                        }
                    }
                });
    }

    /**
     * Returns true only for a non-null dto whose access link is neither null nor empty.
     */
    private boolean isLinkValid(SendGiftLinkDTO linkDto) {
        boolean result = false;
        if (linkDto != null) {
            final boolean isEmpty = FlyTextUtils.isNullOrEmpty(linkDto.getAccessLink());
            result = linkDto != null && !isEmpty;
        }
        return result;
    }

    /**
     * 當頁面開始的時候
     */
    @Override
    public void start() {
        try {
            view.setDealName(label);
            if (linkDto != null && !FlyTextUtils.isNullOrEmpty(linkDto.getAccessLink())) {
                // 連結不為空
                if (postDto != null && postDto.getMatchMemberGroup() != null) {
                    // Each matched friend is checked, so a group with both Facebook and Line
                    // entries reveals both share options; repeats just set the same views again.
                    for (SendGiftFriendBaseDTO friendDto : postDto.getMatchMemberGroup()) {
                        switch (friendDto.getType()) {
                            case Facebook:
                                view.showFacebookShareView();
                                break;
                            case Line:
                                view.showLineShareView();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            // Called on every start, whether or not a link was present.
            view.onResult("", false);

            // Started last, so its onCancel reaches the view after the onResult call above.
            loadRecommendations();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onRecommendClicked(int pos) {
        try {
            // An out-of-range pos or a null productList throws here and is logged, so neither
            // navigation nor tracking happens.
            ProductDTO dto = productList.getDealList().get(pos);
            view.openProductDetail(dto);

            try {
                // Tracking runs after navigation in a nested try, so a tracking failure is logged
                // without undoing the navigation.
                AnalyticsTracker.sendEventWithParam("\u9001\u79ae\u6210\u529f",
                        "\u9ede\u64ca\u63a8\u85a6\u6a94\u6b21", "label", dto.getName());
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onBackClicked() {
        try {
            // The event is sent before goBack, and its failure does not block going back.
            AnalyticsTracker.sendEventNoParams("\u9001\u79ae\u6210\u529f",
                    "\u9ede\u64ca\u56de\u5230\u9001\u79ae\u9801\u9762");
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            view.goBack();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

}
