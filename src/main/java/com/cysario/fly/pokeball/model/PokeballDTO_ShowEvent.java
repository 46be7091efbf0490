/*
 * Pokeball action of type "ShowEvent" whose execute returns an intent for EventActivity, with
 * Event under the key "Event_event_arg".
 */
package com.cysario.fly.pokeball.model;

import android.content.Context;
import android.content.Intent;

import com.cysario.fly.event.EventActivity;
import com.cysario.fly.event.model.Event;

public class PokeballDTO_ShowEvent extends PokeballDTO {
	public Event Event;

	public Event getEvent() {
		return Event;
	}

	public PokeballDTO_ShowEvent() {
		super();

		Type = "ShowEvent";
		// If nothing sets the public field, execute puts a null Event extra on the intent.
		Event = null;
	}

	@Override
	public String toString() {
		String result = "";
		result += "\nType:" + Type;
		result += ", Event:" + Event;

		return result;
	}

	@Override
	public Intent execute(Context context) {
		Intent intent = new Intent(context, EventActivity.class);
		intent.putExtra("Event_event_arg", getEvent());
		return intent;
	}
}
