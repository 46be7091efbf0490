/*
 * Base for product list items: each constructor calls bindViews, which runs the subclass's
 * inflateLayout and adjustImage and then looks up every child view by id, so each subclass layout
 * must contain all those ids. setProductDTO fills a possibly reused item with name, sold count,
 * one of three price displays, tag badges, sold-out mask and a countdown to the end time. The
 * countdown follows window attachment: detaching cancels it, and attaching again starts a new one
 * from the stored end time.
 */
package com.cysario.fly.deal.product;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysario.fly.app.utility.CountDownTextTimer;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public abstract class ProductView extends RelativeLayout {
	ImageView image;
	TextView nameView;
	TextView discountView;
	TextView priceView;
	LinearLayout oriPriceLayout;
	TextView oriPriceView;
	TextView buyCounterView;
	TextView countdownView;
	CountDownTimer countDownTimer;
	/**
	 * Kept so onAttachedToWindow can restart the countdown after a detach.
	 */
	private Date countdownEndTime;
	RelativeLayout soldOutMask; 
	LinearLayout send24hView; 
	LinearLayout useAfterBuyView; 
	LinearLayout over10kView; 
	LinearLayout over1kView; 
	
	public ProductView(Context context, AttributeSet attrs) {
		super(context, attrs);

		bindViews(context);
	}

	public ProductView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		bindViews(context);
	}

	public ProductView(Context context) {
		super(context);
		
		bindViews(context);
	}

	public void setProductDTO(Activity currentActivity, ProductDTO product) {

		// Replaces any bitmap left from a previous product with the subclass placeholder.
		setDefaultImage(currentActivity);

		nameView.setText(product.getName());
		buyCounterView.setText(product.getSoldStatus());
		
		// A positive price shows it with the struck-through original price; otherwise IsFami with
		// ShowExchangePrice shows the exchange price, e.g. 120.0 formatted as 120; any other
		// product shows only its discount text in the price view.
		if(product.getPrice() > 0){
			discountView.setVisibility(View.VISIBLE);
			discountView.setText(product.getDiscount());
			priceView.setText(String.format(
				currentActivity.getResources().getString(R.string.deal_price),
				product.getPrice()));
	
			oriPriceLayout.setVisibility(View.VISIBLE);
			oriPriceView.setText(String.format(
				currentActivity.getResources().getString(R.string.deal_ori_price),
				product.getOriginalPrice()));
		}else if(product.isFamilyMart() && product.showExchangePrice()){
			discountView.setVisibility(View.VISIBLE);
			discountView.setText(product.getDiscount());
			priceView.setText(String.format(
				currentActivity.getResources().getString(R.string.deal_price_fami),
				product.getFamilyMartPrice()));
	
			oriPriceLayout.setVisibility(View.VISIBLE);
			oriPriceView.setText(String.format(
					currentActivity.getResources().getString(R.string.deal_ori_price),
					product.getOriginalPrice()));
		} else {
			discountView.setVisibility(View.GONE);
			oriPriceLayout.setVisibility(View.GONE);
			priceView.setText(product.getDiscount());
		}

		soldOutMask.setVisibility(product.isSoldOut() ? View.VISIBLE : View.GONE);

		ArrayList<Integer> dealTags = product.getDealTag();

		// Every badge is hidden first because the view may still show another product's tags.
		send24hView.setVisibility(View.GONE);
		useAfterBuyView.setVisibility(View.GONE);
		over10kView.setVisibility(View.GONE);
		over1kView.setVisibility(View.GONE);
		
		for (int i = 0; i < dealTags.size(); i++) {
			applyDealTag(DealTagEnum.getDealTagEnum(dealTags.get(i)));
		}
		
		// Cancelling the old timer keeps two timers from writing to one countdownView when the
		// item is reused.
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
		
		countdownView.setText("");
		Date endTime = product.getEndTime();
		countdownEndTime = endTime;
		if(endTime != null){ 
			// toMillis on a millisecond value leaves it unchanged; the duration is end time minus
			// now, ticking every 1000 ms.
			countDownTimer = new CountDownTextTimer(TimeUnit.MILLISECONDS.toMillis(endTime.getTime() - System.currentTimeMillis()), 1000, countdownView);
			countDownTimer.start();
		}		
	}

	protected void adjustImage(ImageView d, Context context){ }

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Both conditions hold only after a detach cancelled a running countdown, so a running
		// timer is never duplicated.
		if(countDownTimer == null && countdownEndTime != null){
			countDownTimer = new CountDownTextTimer(TimeUnit.MILLISECONDS.toMillis(countdownEndTime.getTime() - System.currentTimeMillis()), 1000, countdownView);
			countDownTimer.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if(countDownTimer != null){
			countDownTimer.cancel();
			countDownTimer = null;
		}
		super.onDetachedFromWindow();
	}

	protected abstract void inflateLayout(Context c);
	
	protected void bindViews(Context context) {
		// Runs inside the superclass constructor, before subclass field initializers, so
		// inflateLayout and adjustImage must not depend on subclass instance fields.
		inflateLayout(context);
		
		image = (ImageView) this.findViewById(R.id.img_deal_list_image);
		adjustImage(image, context);
		
		nameView = (TextView) this
				.findViewById(R.id.txt_deal_list_deal_name);
		
		discountView = (TextView) this
				.findViewById(R.id.txt_deal_list_discount);
		
		priceView = (TextView) this.findViewById(R.id.txt_deal_list_price);
		
		oriPriceLayout = (LinearLayout) this.findViewById(R.id.llv_deal_list_ori_price);
		
		oriPriceView = (TextView) this
				.findViewById(R.id.txt_deal_list_ori_price);
		
		final Paint oriPricePaint = oriPriceView.getPaint();
		// setFlags replaces the whole flag set, so anti-aliasing is turned back on afterwards.
		oriPricePaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		oriPricePaint.setAntiAlias(true);
		
		buyCounterView = (TextView) this
				.findViewById(R.id.txt_deal_list_buycounter);
		
		countdownView = (TextView) this
				.findViewById(R.id.txt_deal_list_countdown);
		
		soldOutMask = (RelativeLayout) this.findViewById(R.id.rlv_deal_list_deal_sold_out_mask);
		
		send24hView = (LinearLayout) findViewById(R.id.llv_24h_send); 
		useAfterBuyView = (LinearLayout) findViewById(R.id.llv_use_after_buy); 
		over10kView = (LinearLayout) findViewById(R.id.llv_over_10k); 
		over1kView = (LinearLayout) findViewById(R.id.llv_over_1k); 
	}

	public abstract void setImage(Bitmap bitmap);
	public abstract void setDefaultImage(Context context);
	
	
	private void applyDealTag(DealTagEnum dealTag){
		
		if(dealTag == null){ return; }
		
		switch(dealTag){
		// Both 24-hour values show the same badge; enum values without a case change nothing.
		case TwentFourHrSend:
		case TwentFourHr:
			send24hView.setVisibility(View.VISIBLE);
			break;
		case UseAfterBuy:
			useAfterBuyView.setVisibility(View.VISIBLE);
			break;
		case OverTenThousand:
			over10kView.setVisibility(View.VISIBLE);
			break;
		case OverThousand:
			over1kView.setVisibility(View.VISIBLE);
			break;
		}		
	}
}
