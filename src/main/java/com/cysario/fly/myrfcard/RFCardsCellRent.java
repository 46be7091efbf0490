/*
 * Builds one list row: inflates the row layout into this RelativeLayout and sizes its
 * RFCardsListCardView from the screen width. The row then fills the card image, store name,
 * discount and type icon through setters. The card size is worked out in the constructor before
 * bindViews passes it to the card view.
 */
package com.cysario.fly.myrfcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldebex.e7plife.R;

public class RFCardsCellRent extends RelativeLayout{
	private RFCardsListCardView cardView;
	private TextView storeNameView;
	private TextView discountView;
	private ImageView cardTypeView;
	
	/**
	 * For a screen 1080 px wide, these ratios give a card of 270 × 150 px (1080 × 0.139 = 150.12,
	 * truncated).
	 */
	private float cardWidthRatio = 0.25f;
	private float cardHeightRatio = 0.139f;
	/**
	 * These starting values are replaced in the constructor before bindViews reads them.
	 */
	private int cardWidth = 90;
	private int cardHeight = 50;

	public RFCardsCellRent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Card size is a fraction of the screen width
		cardWidth = (int) ((float)getResources().getDisplayMetrics().widthPixels * cardWidthRatio);
		cardHeight =  (int) ((float)getResources().getDisplayMetrics().widthPixels * cardHeightRatio);		
		
		inflateLayout(context);
		if (isInEditMode() == false) {
			bindViews();
		}
	}
	
	public RFCardsCellRent(Context context) {
		// Both shorter constructors chain to the three-argument one with defStyle 0, so the sizing
		// and binding happen in one place.
		this(context, null);
	}
	
	public RFCardsCellRent(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void inflateLayout(Context context){
		inflate(context, R.layout.rfcards_list_cell_rent, this);
	}
	
	private void bindViews(){
		cardView = (RFCardsListCardView) findViewById(R.id.iv_card_icon);
		// The size is set before any image is given, so images that come later are drawn at this
		// size.
		cardView.setBackgroundWidth(this.cardWidth);
		cardView.setBackgroundHeight(this.cardHeight);
		storeNameView = (TextView) findViewById(R.id.txt_store_name);
		discountView = (TextView) findViewById(R.id.txt_discount);
		cardTypeView = (ImageView) findViewById(R.id.iv_cards_type);
	}
	
	public void setCardImage(String cardID, Bitmap cardImage, int backgroundColor, BitmapCacheListener bitmapCacheListener){
		// For a normal card, the listener and colour are set before the image that uses them.
		cardView.setOnBackgroundCreateListener(cardID, bitmapCacheListener);
		cardView.setBackGroundColor(backgroundColor);
		cardView.setNamrolCardView(cardImage);
	}
	
	public void setKAImage(String cardID, Bitmap backgroundImage, BitmapCacheListener bitmapCacheListener){
		cardView.setOnBackgroundCreateListener(cardID, bitmapCacheListener);
		// Marks the card as KA before passing the image, so the card view treats this image as a
		// KA background.
		cardView.setIsKAcard(true);
		cardView.setKACardView(backgroundImage);
	}
	public void setCardBitmap(Bitmap cardImage){
		cardView.setImageBitmap(cardImage);
	}
	
	public void setCardType(Drawable drawable){
		// Null hides the type icon but keeps its space. A non-null drawable makes the icon
		// visible.
		if(drawable == null){
			cardTypeView.setVisibility(View.INVISIBLE);
		}else{
			cardTypeView.setImageDrawable(drawable);
			cardTypeView.setVisibility(View.VISIBLE);
		}
	}
	
	public void setStoreName(String name){
		// Null keeps the current text. An empty string clears it.
		if(name != null){
			storeNameView.setText(name);
		}
	}
	
	public void setDiscount(String discount){
		if(discount != null){
			discountView.setText(discount);
		}
	}
}
