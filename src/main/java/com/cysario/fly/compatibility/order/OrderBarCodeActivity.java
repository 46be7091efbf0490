/*
 * Shows a purchased coupon as barcodes and lets the user save a screenshot of the screen to the
 * public Pictures folder. onCreate needs the coupon name, end date and serialized CouponData
 * extras, and finishes before touching the action bar or views if any of them is missing.
 * bindViews then fills the texts and draws either one sequence barcode or three three-stage
 * barcodes, chosen by the free deal type extra. The save button, wired from the layout, calls
 * onClick, which captures the decor view, writes a PNG, registers it with MediaStore and reports
 * the outcome in a toast.
 */
package com.cysario.fly.compatibility.order;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.core.app.NavUtils;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import com.cysario.fly.BaseActivity;
import com.cysario.fly.app.utility.AppInfo;
import com.cysario.fly.app.utility.AppLog;
import com.cysario.fly.app.utility.BarcodeUtil;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.module.api.orders.CouponData;

import java.io.File;
import java.io.FileOutputStream;

public class OrderBarCodeActivity extends BaseActivity {
	private TextView dealNameView;
	private TextView dealDateView;
	private TextView code1View;
	private TextView code2View;
	private TextView code3View;
	private TextView hintView;
	private TextView illustrate1View;
	private TextView illustrate2View;
	
	private ImageView barcodeImage1;
	private ImageView barcodeImage2;
	private ImageView barcodeImage3;
	
	/**
	 * Coupon read from the intent in onCreate; setupActionBar and bindViews both read it, so they
	 * must run only after it is assigned.
	 */
	private CouponData coupon;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_3barcode);
		
		if (getIntent().getStringExtra("orders_coupon_name")==null ||
			getIntent().getStringExtra("orders_coupon_end_date")==null ||
			getIntent().getSerializableExtra("orders_coupon_data")==null) {
			// Returning right after finish keeps setupActionBar and bindViews from running with a
			// null coupon.
			finish();
			return;
		} else {
			coupon = (CouponData) getIntent().getSerializableExtra("orders_coupon_data");
		}
		
		setupActionBar();
		bindViews();
	}
	
	@Override
	protected void onPause() {
		AppInfo.onActivityPaused(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		AppInfo.onActivityResumed(this);
		super.onResume();
	}
	// =================================================================================
	// UI implementation
	// =================================================================================
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		// The title comes from the coupon item name, while the deal name view in bindViews shows
		// the separate name extra.
		actionBar.setTitle(coupon.getItemName());
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	private void bindViews() {
		dealNameView=(TextView) findViewById(R.id.txt_orders_barcode_deal_name);
		dealNameView.setText(getIntent().getStringExtra("orders_coupon_name"));
		
		dealDateView=(TextView) findViewById(R.id.txt_orders_barcode_deal_date);
		dealDateView.setText(getIntent().getStringExtra("orders_coupon_end_date"));
		
		code1View = (TextView) findViewById(R.id.txt_order_deal_threestagecode_no_1);
		code2View = (TextView) findViewById(R.id.txt_order_deal_threestagecode_no_2);
		code3View = (TextView) findViewById(R.id.txt_order_deal_threestagecode_no_3);
		hintView = (TextView) findViewById(R.id.txt_order_deal_hint);
		
		illustrate1View = (TextView) findViewById(R.id.txt_order_deal_illustrate1);
		illustrate2View = (TextView) findViewById(R.id.txt_order_deal_illustrate2);
		
		barcodeImage1 = (ImageView) findViewById(R.id.img_order_deal_threestagecode_1);
		barcodeImage2 = (ImageView) findViewById(R.id.img_order_deal_threestagecode_2);
		barcodeImage3 = (ImageView) findViewById(R.id.img_order_deal_threestagecode_3);
		
		// Any exception inside this block, such as a null code or a span range past the text,
		// lands in the catch below.
		try{
			SpannableString ss = new SpannableString(getResources().getString(R.string.fd_threestagecode_success_info_text).replace("{code}", coupon.getCouponCode()));
			// The red span starts at character 32 of the replaced text and covers the code's
			// length, so a 10-character code colours characters 32 to 41; if the text is shorter
			// than that, setSpan throws and the catch runs.
			ss.setSpan(new ForegroundColorSpan(Color.RED), 32, 32+coupon.getCouponCode().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			hintView.setText(ss);
			
			illustrate1View.setText(R.string.fd_threestagecode_success_illustrate_text1);
			illustrate2View.setText(R.string.fd_threestagecode_success_illustrate_text2);
			
			// free deal type 5 shows three barcodes, any other type a single one
			if(getIntent().getIntExtra("orders_coupon_freedeal_type", 0) != 5) {
				// A missing type extra reads as 0 and lands in this single sequence barcode
				// branch; this branch never touches barcodeImage2 and barcodeImage3, so they keep
				// the visibility the layout gives them.
				barcodeImage1.setVisibility(View.VISIBLE);
				code1View.setVisibility(View.VISIBLE);
				
				barcodeImage1.setImageBitmap(BarcodeUtil.createSequenceBarcode(coupon.getSequenceNumber(), this));
				code1View.setText(coupon.getSequenceNumber());
			
				code2View.setVisibility(View.GONE);
				code3View.setVisibility(View.GONE);
				illustrate1View.setVisibility(View.GONE);
				illustrate2View.setVisibility(View.GONE);
				
			} else {
				barcodeImage1.setVisibility(View.VISIBLE);
				barcodeImage2.setVisibility(View.VISIBLE);
				barcodeImage3.setVisibility(View.VISIBLE);
				
				code1View.setVisibility(View.VISIBLE);
				code2View.setVisibility(View.VISIBLE);
				code3View.setVisibility(View.VISIBLE);
				
				barcodeImage1.setImageBitmap(BarcodeUtil.createThreeStageBarcode(coupon.getThreeStageCode().getBarCode1(), this));
				barcodeImage2.setImageBitmap(BarcodeUtil.createThreeStageBarcode(coupon.getThreeStageCode().getBarCode2(), this));
				barcodeImage3.setImageBitmap(BarcodeUtil.createThreeStageBarcode(coupon.getThreeStageCode().getBarCode3(), this));
				
				// Each code is shown wrapped in asterisks, e.g. 12345 is displayed as *12345*,
				// while the barcode image is built from the bare code.
				code1View.setText("*" + coupon.getThreeStageCode().getBarCode1() + "*");
				code2View.setText("*" + coupon.getThreeStageCode().getBarCode2() + "*");
				code3View.setText("*" + coupon.getThreeStageCode().getBarCode3() + "*");
			}
			
		}catch(Exception e){

			// The deal name, date, hint and illustration texts set before the failure stay
			// visible; only the barcode images and code views are hidden.
			barcodeImage1.setVisibility(View.GONE);
			barcodeImage2.setVisibility(View.GONE);
			barcodeImage3.setVisibility(View.GONE);
			code1View.setVisibility(View.GONE);
			code2View.setVisibility(View.GONE);
			code3View.setVisibility(View.GONE);
			AppLog.log("Generate code fail with barcode ");
		}
	}
	
	// button click event from layout
	public void onClick(View view) {
		if (view.getId() == R.id.btn_orders_barcode_save) {
			// Stays empty unless one of the two storage branches completes, so any exception on
			// the way ends in the failure toast below.
			String textString="";
			try {
				//get screen shot from this activity
				View rootView = getWindow().getDecorView();
				rootView.setDrawingCacheEnabled(true);
				rootView.buildDrawingCache();
				// The bitmap is copied before the cache is disabled, because disabling the drawing
				// cache releases the cached bitmap.
				Bitmap imageBitmap = Bitmap.createBitmap(rootView.getDrawingCache());
				rootView.setDrawingCacheEnabled(false);
				
				//check for sd card is inserted
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isSdCardRemovable()) {
					// determine the path for the file
				    File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				    		+ "/CouponApp");
				    // Reaching here needs mounted storage or storage reported as non-removable;
				    // below Gingerbread isSdCardRemovable returns true, so only the mounted check
				    // counts there. The folder and any missing parents are created on the first
				    // save.
				    if(!folder.exists()){
				        folder.mkdirs();
				    }
				    // The file name is the current time in milliseconds plus .png, so saves made
				    // in different milliseconds get different names.
				    File file = new File(folder, System.currentTimeMillis() + ".png");
				    
				    //save the screen shot to png file
				    file.createNewFile();
				    FileOutputStream fileStream = new FileOutputStream(file);
					try {
						if (fileStream != null) {
							// PNG is lossless, so compress ignores the quality argument of 90.
							imageBitmap.compress(Bitmap.CompressFormat.PNG, 90, fileStream);
							fileStream.flush();
						}
					} finally {
						// The finally closes the stream even when compress or flush throws; that
						// exception still reaches the outer catch and leaves textString empty.
						fileStream.close();
					}
					
					//make android know this is a picture, and appear in gallery
					ContentValues media = new ContentValues(7);
					media.put("title", file.getName());
					media.put("_display_name", file.getName());
					media.put("datetaken", Long.valueOf(System.currentTimeMillis()));
					media.put("mime_type", "image/png");
					media.put("orientation", Integer.valueOf(0));
					media.put("_data", file.getAbsolutePath());
					
					getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media);
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
					
		    		textString="圖片已儲存";
				} else {
		    		textString="請插入SD卡";
				}
			} catch(Exception e) {
				AppLog.log(e);
			}
			// Empty text means an exception interrupted the save; any other value is one of the
			// two branch messages.
			if(textString.equals(""))
	    		Toast.makeText(this, "圖片儲存失敗", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(this, textString, Toast.LENGTH_SHORT).show();
		}
    }

	// Android 2.3 compatibility code
	public static boolean isSdCardRemovable() {
		// Below Gingerbread the removable check is unavailable, so storage is treated as removable
		// and onClick relies on the mounted state alone.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
			return true;
		} else {
			return Environment.isExternalStorageRemovable();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
	    switch (item.getItemId()) {
	    	case android.R.id.home:
	    		// Up navigation happens only when a parent activity is declared; CLEAR_TOP with
	    		// SINGLE_TOP returns to an existing parent instance instead of stacking a new one.
	    		// Either way the home item returns true as handled.
	    		if (NavUtils.getParentActivityName(this) != null) {
	    			Intent upIntent = NavUtils.getParentActivityIntent(this);
	    			upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    			NavUtils.navigateUpTo(this, upIntent);
	    		}
	    		break;
	    	default:
				result = super.onOptionsItemSelected(item);
	    }
	    return result;
	}

}
