/*
 * Returns an Intent for the card preview screen carrying the message id and card type from the
 * payload.
 */
package com.cysario.fly.pokeball.model;

import android.content.Context;
import android.content.Intent;

import com.cysario.fly.mgm.card.CardPreviewActivity;
import com.cysario.fly.pokeball.PokeballType;

public class PokeballDTO_ShowMGMCard extends PokeballDTO {
    public PokeballDTO_ShowMGMCard() {
        Type = PokeballType.SHOW_MGM_CARD;
    }

    /**
     * Defaults keep the extras predictable: an absent MsgId sends "" and an absent CardType sends
     * 0.
     */
    public String MsgId = "";
    public int CardType;

    @Override
    public String toString() {
        String content = super.toString();
        content += ", MsgId:" + MsgId;
        content += ", CardType:" + CardType;
        return content;
    }

    @Override
    public Intent execute(Context context) {
        Intent intent = new Intent(context, CardPreviewActivity.class);

        // setFlags replaces any earlier flags with this one. Flags added later by a caller, such
        // as NEW_TASK in the message-box action, are kept alongside it.
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

        intent.putExtra("msgid", MsgId);
        intent.putExtra("cardtype", CardType);
        return intent;
    }

    public int getCardType() {
        return CardType;
    }

    public String getMsgId() {
        return MsgId;
    }
}
