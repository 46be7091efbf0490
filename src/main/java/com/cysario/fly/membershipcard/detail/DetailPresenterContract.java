/*
 * User actions and change callbacks that the card detail screen sends to its presenter.
 */
package com.cysario.fly.membershipcard.detail;

public interface DetailPresenterContract {
    void verifyMobileAuth();

    void requestCard();

    void share();

    void reload();

    void onDataChanged(int status);

    void onStatusChanged(int status);

    void onUseCard();
}
