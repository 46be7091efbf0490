/*
 * Shows the QR code for a redeemed product, along with its name, coupon and product code, and a
 * ten-minute countdown of how long the code stays usable. The product and the page it came from
 * arrive in the fragment arguments. onCreateView reads them, wires the views and registers with a
 * QR code loader. onResume either shows a code already carried by the product or asks the loader
 * for one, and the loader's callbacks draw the image and start or stop the timer. Buttons cancel
 * the timer before asking the host activity to switch pages.
 */
package com.cysario.fly.shinkong;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.cysario.fly.app.utility.BarcodeBitmaps;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.oldprojectcode.AlertDialogBuilder;
import com.cysario.fly.shinkong.model.QrCodeApi;
import com.cysario.fly.shinkong.model.ShinkongProduct;
import com.cysario.fly.shinkong.model.ShinkongQRcodeDTO;
import com.cysario.fly.shinkong.model.ShinkongQrCodeLoader;
import com.teldebex.e7plife.R;

import java.text.DecimalFormat;

public class ShinkongFinishFragment extends BaseFragment implements QrCodeApi.QrCodeListener
{
	private TextView productNameView;
	private TextView productCodeView;
	private TextView couponCodeView;
	/**
	 * Created in bindViews, so every lifecycle method that touches it relies on onCreateView
	 * having run first.
	 */
	private QrCountdownTimer countdownTimer;
	private ImageView qrCodeImage;
	private ShinkongActivity shinkongActivity;
	private ShinkongProduct product;
	/**
	 * Read from the arguments; 216 picks the layout with the two-button area and a back-home
	 * button, and any other value picks the single-button layout.
	 */
	private int fromPage = 0;
	private QrCodeApi shinkongModel;

	public ShinkongFinishFragment newInstance(Bundle args)
	{
		ShinkongFinishFragment fragment = new ShinkongFinishFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shin_kong_finish_fragment, container, false);

		shinkongActivity = (ShinkongActivity) getActivity();

		// Both arguments are read before bindViews, which uses product and fromPage to fill and
		// choose the views.
		product = (ShinkongProduct) getArguments().getSerializable("shinkong_data");
		fromPage = getArguments().getInt("key_data_from_page");

		// The root view is registered before bindViews runs its findView lookups.
		this.setRootView(view);
		bindViews();

		shinkongModel = new ShinkongQrCodeLoader();
		// The fragment stays registered for the loader's results until onDestroy removes it.
		shinkongModel.addListener(this);

		if(fromPage == 216){
			shinkongActivity.setTitleText("活動完成");
		}else{
			shinkongActivity.setTitleText(product.getmProductName());
		}

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// With no code on the product, a fresh one is requested and the timer stays stopped until
		// onQrCodeReceived starts it.
		if(StringUtils.isNullOrEmpty(product.getSkmQrCode())){
			countdownTimer.cancel();
			shinkongModel.requestQrCode(product.getOrderGuid(), product.getSequenceNumber());
		} else{
			showQrCode(product.getSkmQrCode());
			// Clearing the stored code means a later resume, after a pause, requests a new code
			// instead of showing the same one again.
			product.setSkmQrCode("");
			countdownTimer.start();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The countdown does not run while paused; the next resume starts it again from the full
		// ten minutes once a code is shown.
		countdownTimer.cancel();
	}

	@Override
	public void onDestroy()
	{
		// Undoes the addListener call made in onCreateView.
		shinkongModel.removeListener(this);
		countdownTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Counts down the code's validity, writing minutes and seconds into the given text view on
	 * each tick and, at the end, prompting the user to refresh the code.
	 */
	public class QrCountdownTimer extends CountDownTimer {
		private DecimalFormat formatter = new DecimalFormat("00");
		private TextView timerText;

		public QrCountdownTimer(long millisInFuture, long countDownInterval, TextView timerText) {
			super(millisInFuture, countDownInterval);
			this.timerText = timerText;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Example: 599000 ms left gives 599 seconds, shown as "09 : 59", because
			// DecimalFormat("00") pads each part to two digits.
			long second = millisUntilFinished / 1000;
			this.timerText.setText(formatter.format(second / 60) + " : " + formatter.format(second % 60));
		}

		@Override
		public void onFinish() {
			// The dialog cannot be cancelled, so the user must confirm; confirming requests a new
			// code with the same order identifiers and restarts the ten-minute countdown.
			new AlertDialogBuilder(shinkongActivity)
					.setTitle("刷新QR Code")
					.setMessage("\"您的QR Code已超過10分鐘使用時效\n刷新即可重新取得\"")
					.setPositiveButton(getString(R.string.dialog_ok_confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							shinkongModel.requestQrCode(product.getOrderGuid(), product.getSequenceNumber());
							countdownTimer.start();
						}
					})
					.setCancelable(false)
					.show();

			countdownTimer.cancel();
			// The finished display reads "00:00", without the spaces that onTick puts around the
			// colon.
			this.timerText.setText(formatter.format(0) + ":" + formatter.format(0));
		}
	}

	private void bindViews(){
		productNameView = (TextView) findView(R.id.txt_product_name);
		productNameView.setText(product.getmProductName());

		qrCodeImage = (ImageView) findView(R.id.img_qrcode);

		couponCodeView = (TextView) findView(R.id.txt_coupon_code);
		couponCodeView.setText("優惠碼：" + product.getCouponId().toString());

		productCodeView = (TextView) findView(R.id.txt_product_code);

		// The special item number, when present, takes the place of the ordinary product code.
		if(StringUtils.isNullOrEmpty(product.getSpecialItemNo()))
			productCodeView.setText("產品代碼：" + product.getProductCode());
		else
			productCodeView.setText("產品代碼：" + product.getSpecialItemNo());

		TextView availableTimeView = (TextView) findView(R.id.txt_available_time);
		// 600000 ms in total, ticking once per second.
		countdownTimer = new QrCountdownTimer(10 * 60 * 1000, 1000, availableTimeView);

		Button productStoreBtn = (Button) findView(R.id.btn_product_store);
		productStoreBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each page-switch handler stops the countdown first, because the fragment is
				// being left.
				countdownTimer.cancel();
				shinkongActivity.switchPage(ShinkongActivity.ShinKongEnum.Product_Store, getArguments());
			}
		});

		// 從2種頁面顯示，text 和 button area 會顯示不一樣
		if(fromPage == 216){
			Button explanationBtn = (Button) findView(R.id.btn_code_explanation_two);
			explanationBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					countdownTimer.cancel();
					shinkongActivity.switchPage(ShinkongActivity.ShinKongEnum.Explanation, null);
				}
			});

			Button listActivityBtn = (Button) findView(R.id.btn_coupon_list);
			listActivityBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					countdownTimer.cancel();
					shinkongActivity.switchPage(ShinkongActivity.ShinKongEnum.List, null);
				}
			});

			Button btnBackHome = (Button)findView(R.id.btn_back_home);
			btnBackHome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//回首頁
					shinkongActivity.setResult(13);
					shinkongActivity.finish();
				}
			});
		} else {
			// Any value other than 216 or 217 still gets this layout; it is only logged as a debug
			// message.
			if(fromPage != 217){
				ErrorLogger.logDebug("Need set ShinkongActivity.FROM_ORDER_PAGE");
			}
			((LinearLayout) findView(R.id.llv_shin_kong_two_button_area)).setVisibility(View.GONE);
			((RelativeLayout) findView(R.id.rlv_shin_kong_button_area)).setVisibility(View.VISIBLE);

			Button explanationBtn = (Button) findView(R.id.btn_code_explanation_one);
			explanationBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					countdownTimer.cancel();
					shinkongActivity.switchPage(ShinkongActivity.ShinKongEnum.Explanation, null);
				}
			});
			RelativeLayout rlvContinueShopping = (RelativeLayout) findView(R.id.rlayout_continue_shopping);
			rlvContinueShopping.setVisibility(View.GONE);
		}

		findView(R.id.llv_skm_app_promo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The promo page opens only when the app config supplies a non-empty URL;
				// otherwise the click does nothing.
				String skmAppPromoUrl = FlyApp.getInstance().getConfig().getSKMAppPromoUrl();
				if(!StringUtils.isNullOrEmpty(skmAppPromoUrl)){
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("url", skmAppPromoUrl);
					startActivity(intent);
				}
			}
		});
	}

	private void showQrCode(String Qrcode){
		try {
			// Any exception while building the bitmap is logged, and the image keeps whatever it
			// showed before.
			qrCodeImage.setImageBitmap(BarcodeBitmaps.createQrCode(Qrcode, shinkongActivity));
		} catch (Exception exception){
			ErrorLogger.logException(exception);
		}
	}

	@Override
	public void onQrCodeReceived(ShinkongQRcodeDTO qrcodeDTO) {
		showQrCode(qrcodeDTO.getmQRCode());
		// The countdown begins only once a received code has been drawn.
		countdownTimer.start();
	}

	@Override
	public void onQrCodeFailed(String errorMessage) {
		// Null or empty messages are not shown as a toast.
		if(errorMessage != null && !errorMessage.equals(""))
			FlyApp.showToast(errorMessage);
		// 如果產生優惠券失敗，就不需要開計時器
		countdownTimer.cancel();
	}
}
