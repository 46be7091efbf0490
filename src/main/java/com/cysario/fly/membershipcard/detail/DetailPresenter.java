/*
 * Turns detail-screen actions into calls on DetailView, choosing between the QR code and a
 * fallback by the member's full-authentication state, and logs analytics events that name the
 * card's seller. setCardDetail must run before requestCard, share, reload or onUseCard, which read
 * the stored card's group id, seller name or offer text. refreshView dismisses the dialog, then
 * passes an empty string and false to onResult.
 */
package com.cysario.fly.membershipcard.detail;

import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.membershipcard.detail.model.CardDetailModel;
import com.cysario.fly.membershipcard.detail.model.MembershipCardDetailDTO;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

public class DetailPresenter implements DetailPresenterContract {
    DetailView view;
    /**
     * Null until setCardDetail runs; share and reload read it outside any try, so their exceptions
     * reach the caller.
     */
    MembershipCardDetailDTO cardDetail;
    private int maxRetries = 10;

    public DetailPresenter(DetailView view, CardDetailModel model) {
        this.view = view;
    }

    /**
     * The card group the screen shows; the actions below read its id and seller.
     */
    public void setCardDetail(MembershipCardDetailDTO cardDetail) {
        this.cardDetail = cardDetail;
    }

    private void refreshView(int groupId) {
        view.dismissDialog();
        view.onResult("", false);
    }

    @Override
    public void verifyMobileAuth() {
        if ( MemberManager.getInstance().isFullyAuthenticated()) {
            view.showQrCode();

        } else {
            view.showToast(R.string.toast_use_card_mobileauth_failed);

        }
    }

    @Override
    public void requestCard() {
        // Any exception, such as one from a null card, is logged and swallowed, and the event is
        // sent only if openCardRequest returns.
        try {
            view.openCardRequest(cardDetail.getmGroupId());
            AnalyticsTracker.sendEventWithPairs(
                    "\u5546\u5bb6\u719f\u5ba2\u9801",
                    "\u9ede\u64ca\u7d22\u53d6\u719f\u5ba2\u5361",
                    cardDetail.getSellerName());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void share() {
        view.shareOffer(cardDetail.getmGroupId(),
                cardDetail.getSellerName(),
                cardDetail.getmOfferDescription());

        AnalyticsTracker.sendEventNoParams(
                "\u5546\u5bb6\u719f\u5ba2\u9801",
                "\u9ede\u64ca\u5206\u4eab");
    }

    @Override
    public void reload() {
        view.resetView();
        // The Integer group id is unboxed here, so a null id throws.
        refreshView(cardDetail.getmGroupId());

    }

    @Override
    public void onDataChanged(int status) {
        refreshView(status);
    }

    @Override
    public void onStatusChanged(int status) {
        refreshView(status);
    }

    @Override
    public void onUseCard() {
        try {
            // Unauthenticated members get the use-card dialog, not verifyMobileAuth's toast, and
            // the event is sent after either branch.
            if (MemberManager.getInstance().isFullyAuthenticated()) {
                view.showQrCode();

            } else {
                view.showUseCardDialog();
            }

            AnalyticsTracker.sendEventWithPairs("\u5546\u5bb6\u719f\u5ba2\u9801",
                    "\u9ede\u64ca\u4f7f\u7528\u719f\u5ba2\u5361",
                    cardDetail.getSellerName());
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

}
