/*
 * Declares the actions a card-editing screen hands to its presenter: loading card styles, reacting
 * to style and message-tag picks, and building the card to preview.
 */
package com.cysario.fly.mgm.card;

import com.cysario.fly.mgm.card.model.CardStyleDTO;
import com.cysario.fly.callback.Runnable2;

public interface CardEditPresenter extends Runnable2 {
    void onStyleSelected(CardStyleDTO styleDTO);

    void onMessageTagSelected(String messageContent);

    void reloadCardStyles();

    void start();

    void sendCard(String messageContent, String senderName, int selectdStyle);
}
