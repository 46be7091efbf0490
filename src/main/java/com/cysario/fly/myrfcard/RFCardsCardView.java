/*
 * Builds the full-size card: inflates the card layout into this RelativeLayout, keeps references
 * to its parts, and offers setters that fill or hide each part. The text setters ignore null or
 * empty input and keep the current text. Most of them also make their own part visible, so the
 * visibility set by a mode can be undone by a later setter. Each background setter hands a card id
 * and a cache listener to the RFCardsCardBackgroundView and only then asks it to draw. The height
 * is forced to follow the width.
 */
package com.cysario.fly.myrfcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldebex.e7plife.R;

/**
 * A custom View which contains all elements of a card.<br>
 * All methods are exposed to let you control elements in the card even if you
 * may not need all of them to show in your card.
 */
public class RFCardsCardView extends RelativeLayout {

	/**
	 * These references stay null when the view runs in the layout editor, because bindViews is
	 * skipped there. Any setter called in that case would throw.
	 */
	private TextView discountMessageTitleView;
	private TextView discountMessageView;

	private TextView storeNameView;
	private TextView storeSubNameView;

	private TextView discountView;

	private LinearLayout discountGroup;
	private LinearLayout discountTextGroup;
	private LinearLayout discountMessageGroup;

	private TextView cardNumberView;

	private ImageView iconView;

	private RFCardsCardBackgroundView backgroundView;

	public RFCardsCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateLayout(context);
		if (!isInEditMode()) {
			bindViews();
		}
	}

	public RFCardsCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
		if (!isInEditMode()) {
			bindViews();
		}
	}

	public RFCardsCardView(Context context) {
		super(context);
		inflateLayout(context);
		if (!isInEditMode()) {
			bindViews();
		}
	}

	// Keeps the height at 5/9 of the measured width
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize returns the spec's size for EXACTLY and AT_MOST, and 0 for UNSPECIFIED,
		// so an unconstrained width gives a card of height 0.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));

		int childWidthSize = getMeasuredWidth();
		int childHeightSize = getMeasuredHeight();

		// Integer math truncates. A width of 900 gives a height of 500, and a width of 1000 gives
		// 555.
		childHeightSize = childWidthSize * 5 / 9;

		// An EXACTLY spec makes super.onMeasure size the children against the derived height and
		// record it as the final height, whatever height the parent offered.
		heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(childHeightSize,
				View.MeasureSpec.EXACTLY);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	private void inflateLayout(Context context) {
		// Passing this as the root attaches the inflated layout as children of this view, so
		// findViewById in bindViews can find its parts.
		inflate(context, R.layout.rfcards_card_view, this);
	}

	private void bindViews() {
		storeNameView = (TextView) findViewById(R.id.txt_store_name);
		storeSubNameView = (TextView) findViewById(R.id.txt_store_subname);
		discountMessageTitleView = (TextView) findViewById(R.id.txt_discount_message_title);
		discountMessageView = (TextView) findViewById(R.id.txt_discount_message);
		discountView = (TextView) findViewById(R.id.txt_discount);
		cardNumberView = (TextView) findViewById(R.id.txt_card_number);
		iconView = (ImageView) findViewById(R.id.iv_icon);
		backgroundView = (RFCardsCardBackgroundView) findViewById(R.id.card_background);
		discountGroup = (LinearLayout) findViewById(R.id.ll_discount_group);
		discountTextGroup = (LinearLayout) findViewById(R.id.ll_discount_text_group);
		discountMessageGroup = (LinearLayout) findViewById(R.id.ll_discount_message_group);
	}

	/**
	 * A later setDiscount, setDiscountMessage or setCardNumber makes its part visible again.
	 */
	public void setLiteMode() {
		discountTextGroup.setVisibility(View.GONE);
		discountMessageGroup.setVisibility(View.GONE);
		cardNumberView.setVisibility(View.GONE);
	}

	/**
	 * Nothing in this class sets the discount group, icon or store name back to VISIBLE. A view
	 * put into KA mode keeps them hidden. setStoreSubName and setCardNumber can still show their
	 * parts.
	 */
	public void setKAMode() {
		discountGroup.setVisibility(View.GONE);
		iconView.setVisibility(View.GONE);
		storeNameView.setVisibility(View.GONE);
		storeSubNameView.setVisibility(View.GONE);
		cardNumberView.setVisibility(View.GONE);
	}

	public void setStoreName(String storeName) {
		// Null or empty input leaves the previous name in place and does not change visibility.
		if (storeName == null || storeName.equals("")) {
			return;
		}
		storeNameView.setText(storeName);
	}

	public void setStoreSubName(String subName) {
		if (subName == null || subName.equals("")) {
			return;
		}
		storeSubNameView.setVisibility(View.VISIBLE);
		storeSubNameView.setText(subName);
	}

	public void setDiscount(String text) {
		if (text == null || text.equals("")) {
			return;
		}
		discountTextGroup.setVisibility(View.VISIBLE);
		discountView.setText(text);
	}

	public void setDiscountMessageNoTitle(String message) {
		if (message == null || message.equals("")) {
			return;
		}
		// The same message group serves both variants. Only the title's visibility tells them
		// apart.
		discountMessageTitleView.setVisibility(View.GONE);
		discountMessageGroup.setVisibility(View.VISIBLE);
		discountMessageView.setText(message);
	}

	public void setDiscountMessage(String message) {
		if (message == null || message.equals("")) {
			return;
		}
		discountMessageTitleView.setVisibility(View.VISIBLE);
		discountMessageGroup.setVisibility(View.VISIBLE);
		discountMessageView.setText(message);
	}

	public void setCardNumber(String number) {
		if (number == null || number.equals("")) {
			return;
		}
		cardNumberView.setVisibility(View.VISIBLE);
		// Prefixed with a literal, so "1234" is shown as "NO.1234".
		cardNumberView.setText("NO." + number);
	}

	public void setIcon(int iconResourceId) {
		iconView.setImageResource(iconResourceId);
	}

	public void setIcon(Bitmap bitmap) {
		iconView.setImageBitmap(bitmap);
	}

	public void setIcon(byte[] blob) {
		// decodeByteArray returns null for bytes it cannot decode, which clears the icon. A null
		// array throws on blob.length.
		Bitmap bmp = BitmapFactory.decodeByteArray(blob, 0, blob.length);
		iconView.setImageBitmap(bmp);
	}

	public void setCardBackgroundImage(Bitmap patternBitmap) {
		backgroundView.setPattern(patternBitmap);
	}

	public void setCardBackgroundImage(String cardID, Bitmap backgroundBitmap,
			int logoStripColor, BitmapCacheListener bitmapCacheListener) {
		// In each background setter the card id and cache listener are set before the draw call,
		// so they are already in place when drawing starts.
		backgroundView.setOnBackgroundCreateListener(cardID,
				bitmapCacheListener);
		backgroundView.setCardDataAndDraw(backgroundBitmap, logoStripColor);
	}

	public void setKACardBackgroundImage(String cardID, Bitmap backgroundBitmap,
			BitmapCacheListener bitmapCacheListener) {
		backgroundView.setOnBackgroundCreateListener(cardID,
				bitmapCacheListener);
		backgroundView.setKACardDataAndDraw(backgroundBitmap);
	}

	public void setKACardBackgroundImage(String cardID, int resource,
			BitmapCacheListener bitmapCacheListener) {
		backgroundView.setOnBackgroundCreateListener(cardID,
				bitmapCacheListener);
		backgroundView.setKACardDataAndDraw(resource);
	}

	public void setLoadingBackgroundImage(String cardID,
			Bitmap backgroundBitmap,
			BitmapCacheListener bitmapCacheListener) {
		backgroundView.setOnBackgroundCreateListener(cardID,
				bitmapCacheListener);
		backgroundView.setLoadingDataAndDraw(backgroundBitmap);
	}

	public void setLoadingBackgroundImage(String cardID, int resource,
			BitmapCacheListener bitmapCacheListener) {
		backgroundView.setOnBackgroundCreateListener(cardID, bitmapCacheListener);
		backgroundView.setLoadingDataAndDraw(resource);
	}

	/**
	 * Passes the provider on to the background view. This view does not use it itself.
	 */
	public void setBackgroundSizeListener(CardSizeProvider bgResetListener){
		this.backgroundView.setOnViewSizeUnavailableListener(bgResetListener);
	}

}
