/*
 * Builds the small card cell: inflates the item layout into this RelativeLayout and offers setters
 * for store name, discount, icon, card type, mask and background. The background view is put into
 * lite mode when it is bound, and again by both KA background setters. Text setters skip only
 * null, so an empty string still replaces the current text. Background setters register the card
 * id and cache listener with the background view before asking it to draw.
 */
package com.cysario.fly.myrfcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldebex.e7plife.R;

public class RFCardsCardViewSmall extends RelativeLayout {
	private TextView storeNameView;
	private TextView maskView;
	private TextView discountView;
	private ImageView iconView;
	private ImageView cardTypeView;

	private RFCardsCardBackgroundView backgroundView;

	public RFCardsCardViewSmall(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		inflateLayout(context);
		// In the layout editor the views are not bound, and every setter would throw on a null
		// field.
		if (!isInEditMode()) {
			bindViews();
		}
	}

	public RFCardsCardViewSmall(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
		if (!isInEditMode()) {
			bindViews();
		}
	}

	public RFCardsCardViewSmall(Context context) {
		super(context);
		inflateLayout(context);
		if (!isInEditMode()) {
			bindViews();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void inflateLayout(Context context) {
		inflate(context, R.layout.rfcards_fragment_item, this);
	}

	private void bindViews() {
		backgroundView = (RFCardsCardBackgroundView) findViewById(R.id.iv_background);
		backgroundView.setLiteMode(true);
		storeNameView = (TextView) findViewById(R.id.txt_store_name);
		discountView = (TextView) findViewById(R.id.txt_discount);
		maskView = (TextView) findViewById(R.id.txt_mask);
		iconView = (ImageView) findViewById(R.id.iv_icon);
		cardTypeView = (ImageView) findViewById(R.id.iv_cards_type);
	}

	public void setKAMode() {
		// INVISIBLE keeps the space these views take, so the layout does not shift in KA mode.
		// setIcon shows the icon again, but nothing here shows the name or discount again.
		iconView.setVisibility(View.INVISIBLE);
		storeNameView.setVisibility(View.INVISIBLE);
		discountView.setVisibility(View.INVISIBLE);
	}

	public void setIcon(int iconResourceId) {
		iconView.setImageResource(iconResourceId);
		iconView.setVisibility(View.VISIBLE);
	}

	public void setIcon(byte[] blob) {
		// A null array throws on blob.length. Bytes that cannot be decoded give a null bitmap, and
		// the icon is shown empty.
		Bitmap bmp = BitmapFactory.decodeByteArray(blob, 0, blob.length);
		iconView.setImageBitmap(bmp);
		iconView.setVisibility(View.VISIBLE);
	}

	public void setKACardBackgroundImage(String cardID, Bitmap backgroundBitmap, BitmapCacheListener bitmapCacheListener) {
		backgroundView.setLiteMode(true);
		backgroundView.setOnBackgroundCreateListener(cardID,
				bitmapCacheListener);
		backgroundView.setKACardDataAndDraw(backgroundBitmap);
	}

	public void setKACardBackgroundImage(String cardID, int id, BitmapCacheListener bitmapCacheListener) {
		backgroundView.setLiteMode(true);
		backgroundView.setOnBackgroundCreateListener(cardID,
				bitmapCacheListener);
		backgroundView.setKACardDataAndDraw(id);
	}

	public void setCardBackgroundImage(String cardID, int id, int color, BitmapCacheListener bitmapCacheListener) {
		backgroundView.setOnBackgroundCreateListener(cardID,
				bitmapCacheListener);
		backgroundView.setCardDataAndDraw(id, color);
	}

	public void setCardBackgroundImage(String cardID, Bitmap bitmap, int color, BitmapCacheListener bitmapCacheListener) {
		backgroundView.setOnBackgroundCreateListener(cardID,
				bitmapCacheListener);
		backgroundView.setCardDataAndDraw(bitmap, color);
	}

	public void setCardBackgroundImage(Bitmap patternBitmap) {
		// Null keeps whatever pattern the background already has.
		if (patternBitmap != null) {
			backgroundView.setPattern(patternBitmap);
		}
	}

	public void setCardType(Drawable drawable) {
		cardTypeView.setImageDrawable(drawable);
	}

	public void setStoreName(String storeName) {
		// Only null is skipped, so "" clears the name.
		if (storeName != null) {
			storeNameView.setText(storeName);
		}
	}

	public void setDiscount(String discount) {
		if (discount != null) {
			discountView.setText(discount);
		}
	}

	public void setMaskVisibility(int visibility) {
		// Takes one of View.VISIBLE, View.INVISIBLE or View.GONE.
		maskView.setVisibility(visibility);
	}

	public void setMaskResource(int resourceId) {
		// If the id cannot be resolved, the exception is printed and the mask keeps its previous
		// background.
		try {
			maskView.setBackgroundResource(resourceId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public void setBackgroundSizeListener(CardSizeProvider bgResetListener){
		backgroundView.setOnViewSizeUnavailableListener(bgResetListener);
	}
}
