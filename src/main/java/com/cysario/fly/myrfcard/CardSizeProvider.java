package com.cysario.fly.myrfcard;

/**
 * Gives a card's size while its view is not laid out yet: the background view's SizeListener
 * under the name its callers use.
 */
public interface CardSizeProvider extends RFCardsCardBackgroundView.SizeListener {
    int getCardWidth();

    int getCardHeight();

    @Override
    default int getWidth() {
        return getCardWidth();
    }

    @Override
    default int getHeight() {
        return getCardHeight();
    }
}
