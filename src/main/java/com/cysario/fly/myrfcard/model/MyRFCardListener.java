package com.cysario.fly.myrfcard.model;

/**
 * Hears the answer of a card list request (the member's list, or the list saved in a new order):
 * the list, the promo groups when the member must log in first, or a failed request.
 */
public interface MyRFCardListener {
    void onCardsLoaded(MemberShipCardlistDTO cardList);

    void onLoginRequired(MemberShipCardlistDTO cardList);

    void onLoadError();
}
