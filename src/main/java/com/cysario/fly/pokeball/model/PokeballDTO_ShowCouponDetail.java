/*
 * Pokeball action of type "ShowCouponDetail" whose execute builds an intent for
 * CouponContentActivity, carrying VourcherId under the key "vourcherid" for the caller to start.
 */
package com.cysario.fly.pokeball.model;

import android.content.Context;
import android.content.Intent;

import com.cysario.fly.compatibility.coupon.CouponContentActivity;

public class PokeballDTO_ShowCouponDetail extends PokeballDTO {
	public int VourcherId;

	public int getVourcherId() {
		return VourcherId;
	}

	public PokeballDTO_ShowCouponDetail() {
		super();

		Type = "ShowCouponDetail";
		// Stays 0 when nothing sets the public field, and that 0 is then passed on as the voucher
		// id.
		VourcherId = 0;
	}

	@Override
	public String toString() {
		String result = "";
		result += "\nType:" + Type;
		result += ", VourcherId:" + VourcherId;

		return result;
	}

	@Override
	public Intent execute(Context context) {
		Intent intent = new Intent(context, CouponContentActivity.class);
		intent.putExtra("vourcherid", getVourcherId());

		return intent;
	}
}
