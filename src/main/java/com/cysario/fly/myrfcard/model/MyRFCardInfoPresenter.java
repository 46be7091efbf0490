/*
 * Chains three requests, and each one starts only from the previous one's success. Each request
 * runs on an io thread and reports on the main thread. A failure at any step goes to failed, which
 * ends the chain. The only shared state is the listener field, which is read when each answer
 * arrives, not when the request starts. On full success, toCard merges the group, the offer and
 * the QR code URL into one JSON object and parses it as the card record the listener gets.
 */
package com.cysario.fly.myrfcard.model;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.membershipcard.card.model.MembershipCardOfferDTO;
import com.cysario.fly.membershipcard.model.MembershipCardGroupDTO;
import com.cysario.fly.membershipcard.model.MembershipCardGroupListDTO;
import com.cysario.fly.myqrcode.model.UserTokenResultDTO;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Loads one of the member's cards by its user card id: the card group it belongs to (from the card
 * group list near the member), then the group's cards, level and use (its offer data), then the
 * member's card QR code for the group (its user token).
 */
public class MyRFCardInfoPresenter {
    /**
     * There is one listener at a time; while it is null, every result and failure is dropped.
     */
    private MyRFCardInfoListener listener;

    public void setListener(MyRFCardInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Results that arrive after this are dropped.
     */
    public void removeListener(MyRFCardInfoListener listener) {
        // The field is cleared only if it still holds this listener, so a caller that leaves
        // cannot clear a listener set after it.
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void loadCardInfo(final int userCardId, double latitude, double longitude, String token) {
        // The coordinates go as decimal text and the screen density bucket as integer text; the
        // other arguments are fixed for this lookup.
        ServiceRegistry.getInstance().membershipCardService
                .getMembershipCardGroupListV2("0", "0", "0", Double.toString(latitude), Double.toString(longitude),
                        Integer.toString(SystemUtility.getDensityBucket()), "true", "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<MembershipCardGroupListDTO>>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<MembershipCardGroupListDTO>> response) {
                        // An HTTP failure, a missing body, a non-OK code or invalid data ends the
                        // chain. The server's message is preferred, and the HTTP reason phrase is
                        // used when there is no body.
                        if (!response.isSuccessful() || response.body() == null || !response.body().isResponseOK() || !response.body().isDataValid()) {
                            failed(response.body() != null ? response.body().getMessage() : response.message());
                            return;
                        }
                        for (MembershipCardGroupDTO group : response.body().getData().getMembershipCardGroupDTOList()) {
                            // getUserCardId is compared with null before ==, because == unboxes it
                            // and a group without a user card would throw. Only applied groups can
                            // match, and the first match wins.
                            if (group.isApply() && group.getUserCardId() != null && group.getUserCardId() == userCardId) {
                                loadOffer(group);
                                return;
                            }
                        }
                        // When no group matches, an empty message is reported, which the listener
                        // contract reads as nothing to show.
                        failed("");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A throwable's message may be null; failed turns it into "".
                        failed(e.getMessage());
                    }
                });
    }

    private void loadOffer(final MembershipCardGroupDTO group) {
        ServiceRegistry.getInstance().membershipCardService
                .getMembershipCardOffer(Integer.toString(group.getGroupId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<MembershipCardOfferDTO>>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<MembershipCardOfferDTO>> response) {
                        if (!response.isSuccessful() || response.body() == null || !response.body().isResponseOK() || !response.body().isDataValid()) {
                            failed(response.body() != null ? response.body().getMessage() : response.message());
                            return;
                        }
                        // The matched group is passed on with the offer so that the last step has
                        // both to build the card.
                        loadQrCode(group, response.body().getData());
                    }

                    @Override
                    public void onError(Throwable e) {
                        failed(e.getMessage());
                    }
                });
    }

    private void loadQrCode(final MembershipCardGroupDTO group, final MembershipCardOfferDTO offer) {
        ServiceRegistry.getInstance().myQrCodeService
                .getUserToken(Integer.toString(group.getGroupId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebApiCmdResponse<UserTokenResultDTO>>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<UserTokenResultDTO>> response) {
                        if (!response.isSuccessful() || response.body() == null || !response.body().isResponseOK() || !response.body().isDataValid()) {
                            failed(response.body() != null ? response.body().getMessage() : response.message());
                            return;
                        }
                        // The listener is read now, so a listener removed while the requests ran
                        // never receives the card.
                        if (listener != null) {
                            listener.onCardInfoLoaded(toCard(group, offer, response.body().getData().getCardQRCodeUrl()));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        failed(e.getMessage());
                    }
                });
    }

    /**
     * The card as the server's card record names its fields: the group's look and the offer's
     * cards, level and use; the level's own card gives the discount and the notice.
     */
    private static UerMembershipCardsDTO toCard(MembershipCardGroupDTO group, MembershipCardOfferDTO offer, String qrCodeUrl) {
        Gson gson = SystemUtility.getGson();
        JsonObject card = new JsonObject();
        card.addProperty("GroupId", group.getGroupId());
        card.addProperty("UserCardId", group.getUserCardId());
        card.addProperty("SellerName", group.getSellerName());
        card.addProperty("BackgroundColor", group.getBackgroundColor());
        card.addProperty("BackgroundImage", group.getBackgroundImagePath());
        card.addProperty("IconImagePath", group.getIconImagePath());
        card.addProperty("SellerImagePath", group.getSellerImagePath());
        card.addProperty("CardQRCodeUrl", qrCodeUrl);
        card.addProperty("CardValidDate", offer.getCardValidDate());
        card.addProperty("Level", Math.max(offer.getCurrentLevel(), 1));
        card.addProperty("OrderCount", offer.getOrderCount());
        card.addProperty("AmountTotal", offer.getAmountTotal());
        card.addProperty("OrderNeeded", offer.getOrderNeeded());
        card.addProperty("AmountNeeded", offer.getAmountNeeded());
        // A null card list becomes empty, so "Cards" is always a JSON array.
        List<UerMembershipCardsDTO.CardInfoDTO> cards = offer.getCards() == null ? new ArrayList<UerMembershipCardsDTO.CardInfoDTO>() : offer.getCards();
        card.add("Cards", gson.toJsonTree(cards));
        // With no cards, the discount, premiums and instruction keys are left out, and the record
        // keeps the defaults Gson gives it.
        if (!cards.isEmpty()) {
            // Level 3 gives index 2. If the offer has only two cards, min(2, 1) picks the last
            // card. Level 0 is clamped to 1 and gives index 0.
            UerMembershipCardsDTO.CardInfoDTO current = cards.get(Math.min(CardFormats.getCardIndex(Math.max(offer.getCurrentLevel(), 1)), cards.size() - 1));
            card.addProperty("PaymentPercent", current.getPaymentPercent());
            card.addProperty("OtherPremiums", current.getOtherPremiums());
            card.addProperty("Instruction", current.getInstruction());
        }
        // A null remark becomes an empty list, so "SellerIntro" is always an array.
        card.add("SellerIntro", gson.toJsonTree(offer.getRemark() == null ? new ArrayList<String>() : offer.getRemark()));
        // The group is turned into JSON so that its list fields can be copied under their
        // serialized names.
        JsonObject fromGroup = gson.toJsonTree(group).getAsJsonObject();
        for (String list : new String[]{"Logs", "Stores", "DealList", "SellerServiceImgPath",
                "SellerServiceImgThumbnailPath", "SellerSrndgImgPath", "SellerSrndgThumbnailPath"}) {
            // Each of these keys gets the group's value when the group's JSON has it, and an empty
            // array otherwise.
            card.add(list, fromGroup.has(list) ? fromGroup.get(list) : new JsonArray());
        }
        // Gson ignores keys that match no field of the record, so the names added above must match
        // its serialized names to be kept.
        return gson.fromJson(card, UerMembershipCardsDTO.class);
    }

    private void failed(String message) {
        if (listener != null) {
            // Listeners never get a null message.
            listener.onCardInfoFailed(message == null ? "" : message);
        }
    }
}
