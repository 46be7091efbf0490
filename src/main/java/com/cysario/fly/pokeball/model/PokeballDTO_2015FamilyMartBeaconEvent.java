/*
 * Pokeball action of type "2015FamilyMartBeaconEvent" whose execute returns an intent for
 * ExplanationActivity. It holds a Url that toString prints but execute does not put on the intent.
 */
package com.cysario.fly.pokeball.model;

import android.content.Context;
import android.content.Intent;

import com.cysario.fly.deal.familymart.explanation.ExplanationActivity;

public class PokeballDTO_2015FamilyMartBeaconEvent extends PokeballDTO {
	public String Url;

	public String getUrl() {
		return Url;
	}

	public PokeballDTO_2015FamilyMartBeaconEvent() {
		super();

		Type = "2015FamilyMartBeaconEvent";
	}

	@Override
	public String toString() {
		String result = "";
		result += "\nType:" + Type;
		result += ", Url:" + Url;

		return result;
	}

	@Override
	public Intent execute(Context context) {
		Intent intent = new Intent(context, ExplanationActivity.class);

		return intent;
	}
}
