package com.cysario.fly.myrfcard.model;

/**
 * Hears how loading one of the member's cards ended.
 */
public interface MyRFCardInfoListener {
    void onCardInfoLoaded(UerMembershipCardsDTO cardDTO);

    /**
     * An empty message means there is nothing to show the member.
     */
    void onCardInfoFailed(String msg);
}
