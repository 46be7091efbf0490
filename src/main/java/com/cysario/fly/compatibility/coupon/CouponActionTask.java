package com.cysario.fly.compatibility.coupon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cysario.fly.app.utility.LogUtils;
import com.teldebex.e7plife.R;

/**
 * Opens a seller's coupons (set the seller with getParams().setSellerId, then execute): the
 * seller's coupon list is CouponStoreCouponListActivity, which takes them as "seller_coupon". The
 * app has no service that lists a seller's coupons, so execute cannot load them and shows the
 * app's network failure message instead.
 */
public class CouponActionTask {
	private final Activity activity;
	private final Params params = new Params();

	public static class Params {
		private String sellerId = "";

		public String getSellerId() {
			return sellerId;
		}

		public void setSellerId(String sellerId) {
			this.sellerId = sellerId;
		}
	}

	public CouponActionTask(Activity activity) {
		this.activity = activity;
	}

	public Params getParams() {
		return params;
	}

	public void execute() {
		LogUtils.logAndRecordError("no service for the coupons of seller %s", params.getSellerId());
		if (activity == null || activity.isFinishing()) return;
		new AlertDialog.Builder(activity)
				.setMessage(activity.getString(R.string.error_network_connect))
				.setPositiveButton("確認", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}
}
