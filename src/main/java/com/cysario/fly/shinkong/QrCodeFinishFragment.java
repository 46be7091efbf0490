/*
 * Shows a claimed coupon's product name, coupon id, product code and QR code, with a ten-minute
 * countdown before the code must be refreshed. onResume first shows the code that came with the
 * payment reply, clears it, and starts the timer. Later resumes and each expiry confirm call
 * fetchQrCode, which asks the server for a new code and restarts the timer. The timer is cancelled
 * on pause, on destroy and before each page switch. The page code from the arguments decides which
 * button area is shown and wired.
 */
package com.cysario.fly.shinkong;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.WebViewActivity;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.BarcodeGenerator;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.shinkong.model.ShinkongProduct;
import com.cysario.fly.shinkong.model.ShinkongQRcodeDTO;
import com.cysario.fly.shinkong.model.SingleListenerSubscribable;
import com.cysario.fly.shinkong.model.Subscribable;
import com.teldebex.e7plife.R;

import java.text.DecimalFormat;

import retrofit2.Response;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.disposables.CompositeDisposable;

public class QrCodeFinishFragment extends BaseFragment implements Subscribable.Listener
{

	private ShinkongActivity activity;
	/**
	 * Coupon data deserialized from the arguments. Its QR code field is cleared after the first
	 * display, so later resumes fetch a new code.
	 */
	private ShinkongProduct product;
	private TextView txtProductName;
	private ImageView imgQrCode;
	private TextView txtCouponCode;
	private TextView txtProductCode;
	/**
	 * Ten-minute timer created in initViews. It is restarted each time a code is shown and
	 * cancelled on pause, on destroy and on navigation.
	 */
	private QrCodeCountDownTimer countDownTimer;
	private int fromPage = 0;

	private Subscribable qrCodePresenter;
	/**
	 * Holds refresh requests so that onDestroy can drop callbacks that would touch the views.
	 */
	private final CompositeDisposable qrCodeDisposables = new CompositeDisposable();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.shin_kong_finish_fragment, container, false);
		activity = (ShinkongActivity)getActivity();
		Bundle argument = getArguments();
		product = (ShinkongProduct)argument.getSerializable("shinkong_data");
		fromPage = argument.getInt("key_data_from_page");

		setRootView(rootView);
		initViews();
		qrCodePresenter = new SingleListenerSubscribable();
		// Undone in onDestroy.
		qrCodePresenter.subscribe(this);
		// Page code 216 gets a fixed title; any other value uses the product name.
		if(fromPage == 216)
			activity.setToolbarTitle("活動完成");
		else
			activity.setToolbarTitle(product.getmProductName());

		return rootView;
	}

	private void initViews()
	{
		txtProductName = (TextView) findCachedView(R.id.txt_product_name);
		txtProductName.setText(product.getmProductName());
		imgQrCode = (ImageView) findCachedView(R.id.img_qrcode);
		txtCouponCode = (TextView) findCachedView(R.id.txt_coupon_code);
		// getCouponId must be non-null here, since toString is called on it.
		txtCouponCode.setText("優惠碼：" + product.getCouponId().toString());
		txtProductCode = (TextView) findCachedView(R.id.txt_product_code);
		// A non-empty special item number is shown in place of the product code.
		if(FlyTextUtils.isNullOrEmpty(product.getSpecialItemNo()))
			txtProductCode.setText("產品代碼：" + product.getProductCode());
		else
			txtProductCode.setText("產品代碼：" + product.getSpecialItemNo());
		TextView txtAvailableTime = (TextView) findCachedView(R.id.txt_available_time);
		// 10分鐘換QR_CODE
		countDownTimer = new QrCodeCountDownTimer(600000, 1000, txtAvailableTime);
		// The store page gets the same arguments bundle this fragment received.
		Button button = (Button) findCachedView(R.id.btn_product_store);
		button.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				countDownTimer.cancel();
				activity.showPage(ShinkongActivity.ShinKongEnum.Product_Store,
						getArguments());
			}
		});


		// With page code 216 the two-button area is used: explanation, coupon list, and back home,
		// which sets result 13 and finishes the activity.
		if (fromPage == 216) {
			Button btnCodeExplanationTwo = (Button) findCachedView(R.id.btn_code_explanation_two);
			btnCodeExplanationTwo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					countDownTimer.cancel();
					activity.showPage(ShinkongActivity.ShinKongEnum.Explanation, null);
				}
			});
			Button btnCouponList = (Button) findCachedView(R.id.btn_coupon_list);
			btnCouponList.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					countDownTimer.cancel();
					activity.showPage(ShinkongActivity.ShinKongEnum.List, null);
				}
			});
			Button btnBackToHome = (Button) findCachedView(R.id.btn_back_home);
			btnBackToHome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					activity.setResult(13);
					activity.finish();
				}
			});
		}
		else if (fromPage != 217) {
			LogUtils.logAndRecordError("Need set ShinkongActivity.FROM_ORDER_PAGE");
		}

		// Every page code except 216 hides the two-button area, shows the single-button one and
		// hides continue shopping.
		if (fromPage != 216) {
			LinearLayout btnAreaTwo = (LinearLayout) findCachedView(R.id.llv_shin_kong_two_button_area);
			btnAreaTwo.setVisibility(View.GONE);
			RelativeLayout btnAreaOne = (RelativeLayout) findCachedView(R.id.rlv_shin_kong_button_area);
			btnAreaOne.setVisibility(View.VISIBLE);
			Button btnCodeExplanationOne = (Button) findCachedView(R.id.btn_code_explanation_one);
			btnCodeExplanationOne.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					countDownTimer.cancel();
					activity.showPage(ShinkongActivity.ShinKongEnum.Explanation, null);
				}
			});
			RelativeLayout rlayoutContinueShopping = (RelativeLayout) findCachedView(R.id.rlayout_continue_shopping);
			rlayoutContinueShopping.setVisibility(View.GONE);

		}

		// The promo area opens the web view only when the configured URL is non-empty; otherwise
		// the tap does nothing.
		findCachedView(R.id.llv_skm_app_promo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String skmUrl = FlyApp.getInstance().getAppConfig().getSKMAppPromoUrl();
				if(!FlyTextUtils.isNullOrEmpty(skmUrl)){
					Intent i = new Intent(getActivity(), WebViewActivity.class);
					i.putExtra("url",skmUrl);
					startActivity(i);
				}

			}
		});
	}



	/**
	 * Renders the code into a bitmap for the image view. A failure is only logged, and the image
	 * keeps what it showed before.
	 */
	private void showQrCode(String qrCode)
	{
		try
		{
			Bitmap mBitmap = BarcodeGenerator.createQrCodeSmall(qrCode, activity);
			imgQrCode.setImageBitmap(mBitmap);
		}
		catch (Exception e1)
		{
			LogUtils.logException(e1);
		}
	}


	/**
	 * Asks the server for a fresh code for this order guid and sequence number. A valid reply
	 * shows the code and restarts the full countdown. An error or a rejected reply shows a toast
	 * with the exception, server or HTTP message and cancels the timer, so no expiry dialog
	 * follows.
	 */
	private void fetchQrCode(String guid, String sequenceNumber)
	{
		qrCodeDisposables.add(ServiceRegistry.getInstance().shinkongService.refreshCoupon(guid, sequenceNumber)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<ShinkongQRcodeDTO>>>()
				{
					@Override
					public void onError(Throwable e)
					{
						FlyApp.showToast(e.getMessage());
						countDownTimer.cancel();
					}

					@Override
					public void onSuccess(Response<WebServiceCmdResponse<ShinkongQRcodeDTO>> response)
					{
						String message = "";
						if (response.isSuccessful() && response.body() != null)
						{
							if (response.body().isResponseOK() && response.body().isDataValid())
							{
								showQrCode(response.body().getData().getmQRCode());
								countDownTimer.start();
								return;
							}
							message = response.body().getMessage();
						}
						else
						{
							message = response.message();
						}

						FlyApp.showToast(message);
						countDownTimer.cancel();
					}
				}));
	}

	@Override
	public void onDestroy()
	{

		// Unsubscribes, disposes pending refreshes and cancels the timer before the fragment goes,
		// so neither a reply nor a finished countdown reaches it.
		qrCodePresenter.unsubscribe(this);
		qrCodeDisposables.clear();
		countDownTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// onResume restarts the countdown or fetches a fresh code.
		countDownTimer.cancel();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The QR code from the payment reply is shown only once and then cleared. Every later run
		// of onResume fetches a fresh code from the server.
		if (FlyTextUtils.isNullOrEmpty(product.getSkmQrCode()))
		{
			// Cancelled first so that the countdown only starts again when fetchQrCode gets a
			// valid code.
			countDownTimer.cancel();
			fetchQrCode(product.getOrderGuid(), product.getSequenceNumber());
		}
		else
		{
			showQrCode(product.getSkmQrCode());
			product.setSkmQrCode("");
			// CountDownTimer.start begins again from the full 600000 ms, even if the timer was
			// already running.
			countDownTimer.start();
		}
	}

	/**
	 * Returns a new fragment with the given arguments, which must hold the shinkong_data product
	 * and the page code.
	 */
	public QrCodeFinishFragment newInstance(Bundle arguments)
	{
		QrCodeFinishFragment finishFragment = new QrCodeFinishFragment();
		finishFragment.setArguments(arguments);
		return finishFragment;
	}

	/**
	 * CountDownTimer that writes the remaining time as minutes and seconds into timeView and asks
	 * the user to refresh when it expires.
	 */
	public class QrCodeCountDownTimer extends CountDownTimer
	{
		private TextView timeView;
		/**
		 * Pads each part to two digits, so 5 becomes 05.
		 */
		private DecimalFormat timeFormat = new DecimalFormat("00");

		public QrCodeCountDownTimer(long millisInFuture, long countDownInterval, TextView timeView)
		{
			super(millisInFuture, countDownInterval);
			this.timeView = timeView;
		}

		/**
		 * Shows a non-cancelable dialog whose confirm dismisses it, requests a new code and
		 * restarts the countdown. Meanwhile the display is set to 00:00.
		 */
		@Override
		public void onFinish()
		{
			AlertDialogHelper alertDialogHelper = new AlertDialogHelper(activity);
			alertDialogHelper.setTitle2("刷新QR Code");
			alertDialogHelper.setMessage("\"您的QR Code已超過10分鐘使用時效\n刷新即可重新取得\"");
			alertDialogHelper.setPositiveButton(getString(R.string.dialog_ok_confirm),
					new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							fetchQrCode(product.getOrderGuid(), product.getSequenceNumber());
							countDownTimer.start();
						}
					});
			alertDialogHelper.setCancelable(false);
			alertDialogHelper.show();

			countDownTimer.cancel();
			timeView.setText(timeFormat.format(0) + ":" + timeFormat.format(0));
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			// For example, 125400 ms left gives 125 seconds, which is shown as 02 : 05.
			long remainSecond = millisUntilFinished / 1000;
			timeView.setText(timeFormat.format(remainSecond / 60) + " : "
					+ timeFormat.format(remainSecond % 60));
		}
	}
}
