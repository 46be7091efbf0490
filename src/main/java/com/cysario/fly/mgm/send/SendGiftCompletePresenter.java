/*
 * Declares the user actions the send-gift completion screen forwards to its presenter.
 */
package com.cysario.fly.mgm.send;

import com.cysario.fly.mvp.BasePresenter;

public interface SendGiftCompletePresenter extends BasePresenter {
    void onShareLineClicked();

    void onShareMessengerClicked();

    /**
     * 當頁面開始的時候
     */
    void start();

    /**
     * 當推薦項目點選
     */
    void onRecommendClicked(int pos);

    void onBackClicked();
}
