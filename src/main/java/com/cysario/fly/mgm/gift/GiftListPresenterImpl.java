/*
 * Drives the received-gift list screen. It fetches the gift list through its own network call or
 * through the loader's callback, sorts the gifts into one list per status, merges duplicate
 * vouchers into quantities, and pushes the counts and the chosen list to the view. Both load paths
 * share the same grouping and selection steps and keep their results in fields, so later taps
 * (give, share, reply, open card) resolve a row position against whichever status list was shown
 * last. Card details are fetched separately and turned into a display model whose buttons and
 * deadline depend on the gift's accept state. Network results are handled on the main thread, and
 * the interface methods and response handlers catch and log their own exceptions.
 */
package com.cysario.fly.mgm.gift;

import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.mgm.card.model.CardDetailDTO;
import com.cysario.fly.mgm.card.model.CardShowDTO;
import com.cysario.fly.mgm.card.model.CardSource;
import com.cysario.fly.mgm.receive.model.GiftAcceptTypeEnum;
import com.cysario.fly.mgm.receive.model.GiftStatusEnum;
import com.cysario.fly.mgm.receive.model.ReceiveGiftDTO;
import com.cysario.fly.mgm.receive.model.ReceiveGiftLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * 收禮列表 Presenter 實作
 *
 */
public class GiftListPresenterImpl implements GiftListPresenter {

    GiftListView view;

    ReceiveGiftLoader repository;

    /**
     * Receives gift lists from the loader and is registered in the constructor. Its success path
     * repeats the grouping done in loadGifts, and onLoadFailed replays it on the cached list. The
     * list must be an ArrayList, or the cast throws and the update is only logged.
     */
    ReceiveGiftLoader.ReceiveGiftCallback callback = new ReceiveGiftLoader.ReceiveGiftCallback() {
        @Override
        public void onSuccess(List<ReceiveGiftDTO> list) {
            try {
                view.onCancel();
                allGifts = (ArrayList<ReceiveGiftDTO>) list;
                // Reuses the existing map, so lists already handed to the view are cleared and
                // refilled in place.
                groupedGifts = groupByStatus(groupedGifts, list);
                if(statusCounts == null) {
                    statusCounts = new HashMap<GiftStatusEnum, Integer>();
                }
                statusCounts.clear();
                // Counts come only from the statuses passed at construction, which are exactly the
                // keys prepareStatusMap created.
                for(GiftStatusEnum g : statuses){
                    statusCounts.put(g, groupedGifts.get(g).size());
                }
                view.showStatusCounts(statusCounts);
                // New is preferred: if it has gifts, it is shown and its count badged. Otherwise
                // Unused is tried, and if that is empty too, the empty New list is shown. Example:
                // 0 New and 2 Unused shows Unused with no badge; 0 and 0 shows New.
                if(showGifts(GiftStatusEnum.New)){
                    view.showNewCount(currentGifts.size());
                } else if (!showGifts(GiftStatusEnum.Unused)){
                    showGifts(GiftStatusEnum.New);
                }
            }catch (Exception e){
                LogUtils.logException(e);
            }
        }

        @Override
        public void onFailure()
        {
            // Calls onCancel first, as every response path does, then shows the empty screen
            // without retrying.
            try {
                view.onCancel();
                view.showEmpty();
            }catch (Exception e){
                LogUtils.logException(e);
            }
        }
    };



    /**
     * Raw list from the last successful load; onLoadFailed replays it instead of refetching when
     * it is non-empty.
     */
    private ArrayList<ReceiveGiftDTO> allGifts;
    /**
     * Stays null until the first successful load, because the constructor discards
     * prepareStatusMap's result; showGifts checks it to tell whether any data exists.
     */
    private HashMap<GiftStatusEnum,List<ReceiveGiftDTO>> groupedGifts;
    private HashMap<GiftStatusEnum,Integer> statusCounts;
    /**
     * Status shown last; used as the analytics category and to route returnGift.
     */
    private GiftStatusEnum currentStatus;
    private GiftStatusEnum[] statuses;
    /**
     * The same list object stored in groupedGifts for the current status, not a copy, so
     * regrouping changes it.
     */
    private List<ReceiveGiftDTO> currentGifts;
    /**
     * Empty list created on the first prepareStatusMap call and handed to the view while nothing
     * has loaded.
     */
    private List<ReceiveGiftDTO> cachedGifts;
    /**
     * Last gift picked by position; getGiftAt returns it when the lookup throws.
     */
    private ReceiveGiftDTO currentGift;

    /**
     * statuses must be assigned before prepareStatusMap, which iterates it. The call here only
     * ensures that cachedGifts exists.
     */
    public GiftListPresenterImpl(GiftListView mView, ReceiveGiftLoader repository, CardSource cardSource, GiftStatusEnum initStatus, GiftStatusEnum[] currentStatuses){
        view=mView;
        this.repository = repository;
        repository.setCallback(callback);
        currentStatus = initStatus;
        statuses = currentStatuses;
        prepareStatusMap(groupedGifts);
    }

    /**
     * Merges vouchers. If a listed gift has the same non-null access code, that gift's quantity is
     * incremented and newGift is dropped; otherwise newGift is added with its quantity reset to 1.
     * Example: three DTOs with code A yield one entry of quantity 3. The DTOs themselves are
     * mutated, so regrouping the same objects starts again from 1 on the first one added.
     */
    private void mergeGift(List<ReceiveGiftDTO> rGifts, ReceiveGiftDTO newGift) {
        try{
            for(ReceiveGiftDTO old :rGifts){
                if((old.getAccessCode()!=null) && (old.getAccessCode().equals(newGift.getAccessCode()))){
                    old.setQuantity(old.getQuantity()+1);
                    return;
                }
            }
            newGift.setQuantity(1);
            rGifts.add(newGift);
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * 依照收禮狀態做分類
     */
    private HashMap<GiftStatusEnum,List<ReceiveGiftDTO>> groupByStatus(HashMap<GiftStatusEnum, List<ReceiveGiftDTO>> fGifts, List<ReceiveGiftDTO> rGifts) {

        // Clears or creates one list per configured status before refilling.
        fGifts = prepareStatusMap(fGifts);
        GiftStatusEnum status = null;
        // The checks run in this order and the first match wins, so a gift meeting two predicates
        // lands in the earlier status; gifts matching none are skipped.
        for(ReceiveGiftDTO g: rGifts){
            if(GiftStatusUtil.isNewNotExpired(g))
                status = GiftStatusEnum.New;
            else if(GiftStatusUtil.isUsableAccepted(g))
                status = GiftStatusEnum.Unused;
            else if(GiftStatusUtil.isUsedAccepted(g))
                status = GiftStatusEnum.Used;
            else if(GiftStatusUtil.isRejected(g))
                status = GiftStatusEnum.Returned;
            else if(GiftStatusUtil.isNewOrOverDueExpired(g))
                status = GiftStatusEnum.Overdue_Receive;
            else if(GiftStatusUtil.isExpiredAccepted(g))
                status = GiftStatusEnum.Overdue_Use;
            else continue;
            mergeGift(fGifts.get(status),g);
        }
        //Unused 中已有的商品，從 Used 中移除一筆相同憑證的商品。
        List<ReceiveGiftDTO> unused = fGifts.get(GiftStatusEnum.Unused);
        List<ReceiveGiftDTO> used = fGifts.get(GiftStatusEnum.Used);
        // Each Unused entry removes at most one Used entry with the same access code, and the
        // break right after remove stops iterating the changed list. Example: Unused holds code A
        // and Used holds A and B, so Used ends with only B.
        for(ReceiveGiftDTO newgift : unused) {
            for(ReceiveGiftDTO oldgift : used) {
                if(newgift.getAccessCode().equals(oldgift.getAccessCode())){
                    used.remove(oldgift);
                    break;
                }
            }
        }
        return fGifts;
    }

    /**
     * Fetches the card message on an IO thread and handles the result on the main thread.
     * senderType is forwarded unchanged ("0" from openGiftDetail, "1" from useGift). The gift
     * supplies the accept state, quantity and ids that decide which view method is called.
     */
    private void loadCardDetail(String msgId, String senderType, final ReceiveGiftDTO sendGift){
        ServiceRegistry.getInstance().mgmService.getCardMessage(msgId,senderType)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<CardDetailDTO>>>() {
            @Override
            public void onSuccess(Response<WebApiCmdResponse<CardDetailDTO>> cardDetailResponse) {
                try {
                    view.onCancel();
                    // All four checks must pass. Otherwise the error text comes from the body when
                    // the HTTP call succeeded with a body, and from the HTTP status message when
                    // it did not.
                    if (cardDetailResponse.isSuccessful() && cardDetailResponse.body()!=null && cardDetailResponse.body().isResponseOK() && cardDetailResponse.body().isDataValid()) {
                        CardShowDTO showCard = new CardShowDTO();
                        showCard.setId(cardDetailResponse.body().getData().getCardDataDTO().getId());
                        showCard.setCardStyleDTO(cardDetailResponse.body().getData().getCardDataDTO().getTemplate());
                        showCard.setContent(cardDetailResponse.body().getData().getCardDataDTO().getMessage());
                        showCard.setSenderName(cardDetailResponse.body().getData().getCardDataDTO().getSenderName());
                        showCard.setReceiverName(cardDetailResponse.body().getData().getReceiveName());
                        showCard.setShowSendBtn(false);
                        // An unaccepted gift can be received only while it has not expired; the
                        // expired case stays non-receivable and gets no deadline text.
                        if (sendGift.getAccept() == GiftAcceptTypeEnum.NEW) {
                            if (GiftStatusUtil.isNewOrOverDueExpired(sendGift)) {
                                showCard.setReceiveable(false);
                            } else {
                                showCard.setReceiveable(true);
                                showCard.setSendTime(sendGift.getSendTimeDate());

                                // The deadline is the send time plus 3 calendar days, with
                                // Calendar rolling into the next month or year. MONTH is
                                // zero-based, hence the +1. Example: a send time on the 30th of a
                                // 31-day month shows day 2 of the next month.
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(sendGift.getSendTimeDate());
                                calendar.add(Calendar.DATE, 3);

                                // 領取期限
                                showCard.setShowBottomDescTitle(false);
                                showCard.setBottomDescString("領取期限 " + calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DATE));
                                showCard.setAccessCode(sendGift.getAccessCode());
                            }
                            showCard.setGiftInfoDTO(sendGift.getGiftInfo(), sendGift.getQuantity());
                            view.showCard(showCard);
                        } else {
                            showCard.setReceiveable(false);
                            showCard.setShowBottomDescTitle(false);
                            showCard.setBottomDescString("");
                            // When the card is the gift's own sent message, it is shown with the
                            // gift and quantity, and the reply button appears only if no reply
                            // exists yet. Any other card id goes to showCardDetail with the gift
                            // info cleared.
                            if (cardDetailResponse.body().getData().getCardDataDTO().getId().equals(sendGift.getSendMsgId())) {
                                showCard.setShowReplyBtn((sendGift.getReplyMsgId() == null) );
                                showCard.setGiftInfoDTO(sendGift.getGiftInfo(), sendGift.getQuantity());
                                showCard.setQuantity(sendGift.getQuantity());
                                view.showCard(showCard);

                            } else {
                                showCard.setShowReplyBtn(false);
                                showCard.setGiftInfoDTO(null,0);
                                view.showCardDetail(showCard);
                            }
                        }

                    } else {
                        String error = (cardDetailResponse.isSuccessful() && cardDetailResponse.body() != null) ? cardDetailResponse.body().getMessage() : cardDetailResponse.message();
                        view.showError(error);
                    }
                }
                catch (Exception e){
                    LogUtils.logException(e);
                }
            }

            // Network errors show the throwable's message and are logged.
            @Override
            public void onError(Throwable e) {
                try {
                    view.onCancel();
                    view.showError(e.getMessage());
                    LogUtils.logException(e);
                }catch (Exception ex){
                    LogUtils.logException(ex);
                }
            }
        });
    }

    /**
     * On failure (null list or position out of range), the exception is logged and the previously
     * selected gift is returned, or null if none was selected.
     */
    private ReceiveGiftDTO getGiftAt(int position)
    {
        try {
            currentGift = currentGifts.get(position);
        }catch (Exception e){
            LogUtils.logException(e);
        }
        return currentGift;
    }

    /**
     * Same grouping and selection as the loader callback, but a failed or invalid response shows
     * the empty screen.
     */
    private void loadGifts(){
        ServiceRegistry.getInstance().mgmService.getGiftList(DefaultParams.create())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<List<ReceiveGiftDTO>>>>() {
            @Override
            public void onSuccess(Response<WebApiCmdResponse<List<ReceiveGiftDTO>>> receiveGiftListResponse) {
                try {
                    view.onCancel();
                    if (receiveGiftListResponse.isSuccessful() && receiveGiftListResponse.body()!=null && receiveGiftListResponse.body().isResponseOK() && receiveGiftListResponse.body().isDataValid()) {
                        allGifts = (ArrayList<ReceiveGiftDTO>) receiveGiftListResponse.body().getData();
                        groupedGifts = groupByStatus(groupedGifts,receiveGiftListResponse.body().getData());
                        if(statusCounts == null) {
                            statusCounts = new HashMap<GiftStatusEnum, Integer>();
                        }
                        statusCounts.clear();
                        for(GiftStatusEnum g : statuses){
                            statusCounts.put(g, groupedGifts.get(g).size());
                        }
                        view.showStatusCounts(statusCounts);
                        if(showGifts(GiftStatusEnum.New)){
                            view.showNewCount(currentGifts.size());
                        } else if (!showGifts(GiftStatusEnum.Unused)){
                            showGifts(GiftStatusEnum.New);
                        }
                    }
                    else {
                        view.showEmpty();
                    }
                }catch(Exception e){
                    LogUtils.logException(e);
                }
            }

            @Override
            public void onError(Throwable e) {
                try {
                    view.onCancel();
                    view.showEmpty();
                    LogUtils.logException(e);
                }catch (Exception ex){
                    LogUtils.logException(ex);
                }
            }
        });
    }

    /**
     * With null, builds a map holding a fresh empty list for each configured status; otherwise
     * clears those lists in place and keeps the same list objects. Callers must use the returned
     * map, since a null argument is not replaced on the caller's side.
     */
    private HashMap<GiftStatusEnum, List<ReceiveGiftDTO>> prepareStatusMap(HashMap<GiftStatusEnum, List<ReceiveGiftDTO>> p){
        if(p == null){
            p = new HashMap<GiftStatusEnum, List<ReceiveGiftDTO>>();
            for(GiftStatusEnum g:statuses) {
                p.put(g, new ArrayList<ReceiveGiftDTO>());
            }
        }else {
            for (GiftStatusEnum g : statuses) {
                p.get(g).clear();
            }
        }

        if(cachedGifts == null) {
            cachedGifts = new ArrayList<ReceiveGiftDTO>();
        }

        return p;
    }

    /**
     * Before any data exists, hands the view the empty cached list and reports false. Otherwise
     * records the status, selects its list (a null status empties the current list) and returns
     * whether the shown list has any gifts.
     */
    private boolean showGifts(GiftStatusEnum status){
        if(groupedGifts==null){
            view.cacheGifts(cachedGifts,status);
            return false;
        }
        try {
            currentStatus = status;
            if (status != null)
                currentGifts = groupedGifts.get(status);
            else
                currentGifts.clear();
            view.showGiftList(currentGifts,status);
        } catch(Exception e){
            LogUtils.logException(e);
        }
        return currentGifts.size() > 0;
    }

    @Override
    public void refreshList(){
        // Calls view.onResult before the request; each response path later calls view.onCancel.
        try {
            view.onResult("", false);
            loadGifts();
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    @Override
    public void loadByStatus(GiftStatusEnum status) {

        // Keeps the status shown before the tap, because showGifts overwrites currentStatus and
        // analytics reports the switch from the old status to the new one.
        GiftStatusEnum tempStatus = currentStatus;
        try {
            showGifts(status);

        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            String category, action, label;
            // currentGifts is still null when no status list was ever selected, which is recorded
            // with the no-data label.
            if (currentGifts == null) {
                category = String.format("收禮列表(%s)", tempStatus.getTrackingName());
                action = String.format("點擊分類(%s)", status.getTrackingName());
                label = "無資料";
            } else {
                category = String.format("收禮列表(%s)", tempStatus.getTrackingName());
                action = String.format("點擊分類(%s)", status.getTrackingName());
                label = String.valueOf(currentGifts.size());
            }
            AnalyticsTracker.sendEventWithParam(category,action,"label",label);
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    @Override
    public void onLoadFailed() {
        try {
            // Reloads from the server only when nothing is cached. Otherwise it regroups and
            // redisplays the cached list through the callback's success path, without a request.
            if (FlyTextUtils.isListEmpty(allGifts)) {
                // 尚無資料時重新載入
                view.onResult("", false);
                loadGifts();
            } else {
                callback.onSuccess(allGifts);
            }
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    @Override
    public void giveGift(int position) {

        // Sends analytics, then opens the gift detail; shareGift does the same under a different
        // action name. Each step has its own try, so a failed tracking call still opens the
        // detail.
        try{
            String category = String.format("收禮列表(%s)",currentStatus.getTrackingName());
            String action = "點擊使用憑證";
            String label = getGiftAt(position).getGiftInfo().getItemName();
            AnalyticsTracker.sendEventWithParam(category,action,"label",label);
        }catch (Exception e){
            LogUtils.logException(e);
        }

        try {
            view.showGiftDetail(getGiftAt(position));
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    @Override
    public void openGiftDetail(int position) {
        // Tracks the tap, then requests the card for the tapped gift with sender type "0".
        try {
            view.onResult("", false);
            ReceiveGiftDTO sendGift = getGiftAt(position);
            //label 為商品名稱
            try {
                String category = String.format("收禮列表(%s)", currentStatus.getTrackingName());
                String action = "點擊收到的卡片";
                String label = sendGift.getGiftInfo().getItemName();
                AnalyticsTracker.sendEventWithParam(category, action, "label", label);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            loadCardDetail(sendGift.getSendMsgId(), "0", sendGift);
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    @Override
    public void returnGift(int position) {
        try {
            ReceiveGiftDTO sendGift = getGiftAt(position);
            //label 為商品名稱
            try {
                String category = String.format("收禮列表(%s)", currentStatus.getTrackingName());
                String action = "點擊回張卡片吧";
                String label = sendGift.getGiftInfo().getItemName();
                AnalyticsTracker.sendEventWithParam(category, action, "label", label);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            // Gifts shown under Returned go to a separate reply screen; all others use showReply.
            if(GiftStatusEnum.Returned == currentStatus){
                view.showReturnedReply(sendGift.getSendMsgId(), sendGift.getSenderName());
            } else {
                view.showReply(sendGift.getSendMsgId(), sendGift.getSenderName());
            }
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    @Override
    public void shareGift(int position) {
        try{
            String category = String.format("收禮列表(%s)",currentStatus.getTrackingName());
            String action = "點擊詳細憑證";
            String label = getGiftAt(position).getGiftInfo().getItemName();
            AnalyticsTracker.sendEventWithParam(category,action,"label",label);
        }catch (Exception e){
            LogUtils.logException(e);
        }

        try {
            view.showGiftDetail(getGiftAt(position));
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    @Override
    public void useGift(int position) {
        // Same flow as openGiftDetail, but requests the card with sender type "1".
        try {
            view.onResult("", false);
            ReceiveGiftDTO sendGift = getGiftAt(position);
            //label 為商品名稱
            try {
                String category = String.format("收禮列表(%s)", currentStatus.getTrackingName());
                String action = "點擊我回的卡片";
                String label = sendGift.getGiftInfo().getItemName();
                AnalyticsTracker.sendEventWithParam(category, action, "label", label);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            loadCardDetail(sendGift.getSendMsgId(), "1", sendGift);
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

}
