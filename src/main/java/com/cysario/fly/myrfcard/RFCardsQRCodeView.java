/*
 * Shows a QR code over a card background, plus a verify-code text. On every measure pass the QR
 * bitmap is regenerated from qrContent and sized from the measured width. So setQRCode(String)
 * only stores the content, which takes effect at the next layout, and an image set through the
 * byte or resource overloads is replaced by the next measure. The card background setters forward
 * to the background view, which is put into QR mode when the views are bound.
 */
package com.cysario.fly.myrfcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysario.fly.app.utility.AppLog;
import com.cysario.fly.app.utility.BarcodeGenerator;
import com.teldebex.e7plife.R;

public class RFCardsQRCodeView extends RelativeLayout {

	private ImageView qrImageView;
	private TextView verifyCodeView;
	private RFCardsCardBackgroundView cardBackground;
	
	private int qrWidth;
	
	public RFCardsQRCodeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
		// In the layout editor preview the children are not bound and the fields stay null;
		// onMeasure skips QR generation there too.
		if(! isInEditMode()) {
			bindViews();
		}
	}

	public RFCardsQRCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
		if(! isInEditMode()) {
			bindViews();
		}
	}

	public RFCardsQRCodeView(Context context) {
		super(context);
		initLayout(context);
		if(! isInEditMode()) {
			bindViews();
		}
	}
	
	private String qrContent;
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize with 0 takes the spec's size for AT_MOST and EXACTLY, and 0 for
		// UNSPECIFIED.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		// The QR area is 5/9 of the width. For example, width 900 gives 500.
		qrWidth = w * 5/9;
		int qrHeight = qrWidth;
		int qrActualWidth = w * 5/9;
		
		// Forces the height to exactly the QR area's side, whatever height the parent offered.
		int spec = MeasureSpec.makeMeasureSpec(qrHeight, MeasureSpec.EXACTLY);
		
		super.onMeasure(widthMeasureSpec, spec);
		if(! isInEditMode()) {
			try {
				// The QR bitmap side is 2/3 of the QR area, but at least 200. For example, width
				// 900 gives 500 and then 333; width 270 gives 150, then 100, raised to 200. Any
				// exception is logged and the previous image kept.
				qrImageView.setImageBitmap(BarcodeGenerator.createQrCode(qrContent, qrActualWidth * 2/3 >= 200 ? qrActualWidth * 2/3 : 200));
				qrImageView.setBackgroundColor(0xffffffff);
			} catch (Exception e) {
				AppLog.logException(e);
			}			
		}
	}

	private void initLayout(Context context) {
		inflate(context, R.layout.rfcards_qrcode_view, this);
	}
	
	private void bindViews() {
		qrImageView = (ImageView)this.findViewById(R.id.iv_qrcode);
		cardBackground = (RFCardsCardBackgroundView)this.findViewById(R.id.card_background);
		verifyCodeView = (TextView)this.findViewById(R.id.txt_verify_code);
		cardBackground.setQRMode(true);
	}
	
	public void setVerifyCode(String code){
		// A null or empty code leaves the current text unchanged.
		if(code != null && ! code.equals("")) {
			verifyCodeView.setText(code);
		}
	}
	
	public void setQRCode(int resId) {
		qrImageView.setImageResource(resId);
	}
	
	public void setQRCode(byte[] data) {
		// decodeByteArray returns null for undecodable data, which clears the image.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		qrImageView.setImageBitmap(bitmap);
	}
	
	public void setQRCode(String qrCode) {
		qrContent = qrCode;
	}

	public void setCardBackgroundImage(Bitmap bitmap) {
		cardBackground.setPattern(bitmap);
	}
	
	public void setCardBackgroundImage(String key, Bitmap dataBitmap, int cardColor, BitmapCacheListener listener) {
		// Registers the listener before drawing, so the background view can report the composed
		// bitmap under the key.
		cardBackground.setOnBackgroundCreateListener(key, listener);
		cardBackground.setCardDataAndDraw(dataBitmap, cardColor);
	}
	
	public void setKACardBackgroundImage(String key, Bitmap dataBitmap, BitmapCacheListener listener){
		cardBackground.setOnBackgroundCreateListener(key, listener);
		cardBackground.setKACardDataAndDraw(dataBitmap);		
	}
	
	public void setKACardBackgroundImage(String key, int resId, BitmapCacheListener listener) {
		cardBackground.setOnBackgroundCreateListener(key, listener);
		cardBackground.setKACardDataAndDraw(resId);
	}
}
