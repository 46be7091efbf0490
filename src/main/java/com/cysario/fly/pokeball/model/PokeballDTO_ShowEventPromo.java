/*
 * Returns an Intent for the event tab screen for one promo, logging the DTO first. It uses the
 * same "Event_eventId_arg" and "Event_event_type" extras as the curation-promo action but always
 * sends -1 as the type. The id defaults to 0 when absent.
 */
package com.cysario.fly.pokeball.model;

import android.content.Context;
import android.content.Intent;

import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.event.EventTabActivity;
import com.cysario.fly.pokeball.PokeballType;

public class PokeballDTO_ShowEventPromo extends PokeballDTO {

    public PokeballDTO_ShowEventPromo() {
        Type = PokeballType.SHOW_EVENT_PROMO;
    }

    public int EventPromoId = 0;

    @Override
    public String toString() {
        String content = super.toString();
        content += ", EventPromoId:" + EventPromoId;
        return content;
    }

    public void profile(String key, String value) {

    }

    @Override
    public Intent execute(Context context) {
        Intent intent = new Intent(context, EventTabActivity.class);
        LogUtils.logObject(this.toString());
        intent.putExtra("Event_eventId_arg", getEventPromoId());
        intent.putExtra("Event_event_type", -1);
        return intent;
    }

    public int getEventPromoId() {
        return EventPromoId;
    }

}
