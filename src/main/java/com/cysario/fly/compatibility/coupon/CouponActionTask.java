/*
 * Fetches a seller's voucher list on the RxJava io scheduler and handles the answer on the main
 * thread, so the Activity is only touched there. A caller fills the shared Params before calling
 * execute, which reads the seller id when the request is built. The single observer then either
 * starts the list screen or falls back to showError. Both paths check that the activity is present
 * and not finishing before using it.
 */
package com.cysario.fly.compatibility.coupon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.module.api.coupon.data.ApiVoucherEventSynopses;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Opens a seller's coupons (set the seller with getParams().setSellerId, then execute): the
 * seller's coupon list is CouponStoreCouponListActivity, which takes them as "seller_coupon"
 * (VoucherService.getSellerVouchers). When they can't be had, the app's network failure message
 * shows instead.
 */
public class CouponActionTask {
	private final Activity activity;
	/**
	 * Created once per task and handed out by getParams, so any change made through it before
	 * execute is what the request sends.
	 */
	private final Params params = new Params();

	public static class Params {
		/**
		 * Starts empty rather than null, so an unset seller still sends an empty sellerId field.
		 */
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
		// The Disposable returned by subscribeWith is not kept, so the callbacks still run after
		// the screen closes; the isFinishing checks below handle that case.
		ServiceRegistry.getInstance().voucherService.getSellerVouchers(params.getSellerId())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<List<ApiVoucherEventSynopses>>>>() {
					@Override
					public void onSuccess(Response<WebServiceCmdResponse<List<ApiVoucherEventSynopses>>> response) {
						// All of these must hold. An HTTP error, a missing body, a server not-OK
						// or invalid data each lead to showError, and so does a finishing
						// activity, though showError then returns without showing anything.
						if (response.isSuccessful() && response.body() != null && response.body().isResponseOK()
								&& response.body().isDataValid() && activity != null && !activity.isFinishing()) {
							activity.startActivity(new Intent(activity, CouponStoreCouponListActivity.class)
									.putExtra("seller_coupon", new ArrayList<ApiVoucherEventSynopses>(response.body().getData())));
						} else {
							showError();
						}
					}

					@Override
					public void onError(Throwable e) {
						showError();
					}
				});
	}

	private void showError() {
		// Nothing is shown when there is no activity or it is closing, since the dialog would have
		// no live window to attach to.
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
