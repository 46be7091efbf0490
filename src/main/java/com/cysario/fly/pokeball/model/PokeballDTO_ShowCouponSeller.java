/*
 * Pokeball action of type "ShowCouponSeller" that runs a CouponActionTask for SellerId itself and
 * returns null instead of an intent.
 */
package com.cysario.fly.pokeball.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cysario.fly.compatibility.coupon.CouponActionTask;

public class PokeballDTO_ShowCouponSeller extends PokeballDTO {
	public String SellerId;

	public String getSellerId() {
		return SellerId;
	}

	public PokeballDTO_ShowCouponSeller() {
		super();

		Type = "ShowCouponSeller";
		SellerId = "";
	}

	@Override
	public String toString() {
		String result = "";
		result += "\nType:" + Type;
		result += ", SellerId:" + SellerId;

		return result;
	}

	@Override
	public Intent execute(Context context) {
		// The task needs an Activity; with any other Context nothing happens, and null is still
		// returned.
		if (context instanceof Activity) {
			CouponActionTask task = new CouponActionTask((Activity)context);
			task.getParams().setSellerId(getSellerId());
			task.execute();
		}

		return null;
	}
}
