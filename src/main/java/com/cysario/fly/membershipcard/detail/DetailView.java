/*
 * Screen operations the detail presenter calls; through ResultListener it also receives the
 * onResult call that refreshView makes.
 */
package com.cysario.fly.membershipcard.detail;

import com.cysario.fly.callback.ResultListener;

public interface DetailView extends ResultListener {

    void resetView();

    void showUseCardDialog();

    void showToast(int message);

    void openCardRequest(int groupId);

    void shareOffer(int groupId, String sellerName, String sellerDesc);

    void dismissDialog();

    void showQrCode();
}
