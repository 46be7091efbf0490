/*
 * Returns an Intent for the event tab screen for one event, passing its id and type as extras. It
 * uses the same extra keys as the event-promo action, which fixes the type at -1. Here the type
 * comes from JSON and stays -1 when the field is absent, while the id defaults to 0.
 */
package com.cysario.fly.pokeball.model;

import android.content.Context;
import android.content.Intent;

import com.cysario.fly.event.EventTabActivity;
import com.cysario.fly.pokeball.PokeballType;

public class PokeBallDTO_ShowCurationPromo extends PokeballDTO {
	public int EventId = 0 ;
	public int EventType = -1;
	
    public PokeBallDTO_ShowCurationPromo() {
        Type = PokeballType.SHOW_CURATION_PROMO;
    }

    public void profile(String str, String value) {
	}

    @Override
    public String toString() {
        String content = super.toString();
        content += ", EventId:" + EventId;
        content += ", EventType:" + EventType;
        return content;
    }

    @Override
    public Intent execute(Context context) {
        
        Intent intent = new Intent(context, EventTabActivity.class);
        intent.putExtra("Event_eventId_arg", getEventId());
		intent.putExtra("Event_event_type", getEventType());
        
        return intent;
    }

	public int getEventId() {
		return EventId;
	}

	public int getEventType() {
		return EventType;
	}
}
