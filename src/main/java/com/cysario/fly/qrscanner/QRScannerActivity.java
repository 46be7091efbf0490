/*
 * Camera barcode scanning screen. onResume builds a new CameraManager, sets up the viewfinder
 * overlay and opens the camera at once if the preview surface already exists, or else when
 * surfaceCreated fires. Opening the camera also creates a CaptureHandler, which reads this
 * activity through the CaptureHost methods and passes decoded codes to handleDecode. onPause stops
 * the handler and closes the driver, so each resume and pause pair owns one camera session. Text
 * that contains the app host and a '?' goes to ScanHandler to choose a target screen; any other
 * text restores the overlay and restarts the preview.
 */
package com.cysario.fly.qrscanner;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.cysario.fly.BaseActivity;
import com.cysario.fly.app.Config;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.compatibility.coupon.CouponContentActivity;
import com.cysario.fly.deal.product.productcontent.ProductActivity;
import com.cysario.fly.deal.receive.ReceiveAvtivity;
import com.cysario.fly.qrscanner.view.CaptureHost;
import com.cysario.fly.qrscanner.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.teldebex.e7plife.R;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import qrscanner.camera.CameraManager;

public class QRScannerActivity extends BaseActivity implements SurfaceHolder.Callback, CaptureHost {

	private static final String TAG = QRScannerActivity.class.getSimpleName();

	private CameraManager cameraManager;
	private CaptureHandler handler;
	private ViewfinderView viewfinderView;
	private TextView hintText;
	private LinearLayout blackView;

	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
	 * the camera now and waiting for the callback.
	 */
	private boolean hasSurface;
	/**
	 * These three decode settings are handed unchanged to CaptureHandler when the camera opens.
	 */
	private String characterSet;
	private Collection<BarcodeFormat> decodeFormats;
	private Map<DecodeHintType, ?> decodeHints;
	
	FrameLayout cameraLayout;
	/**
	 * Set by the layout listener from the camera frame's measured size, and 0 until a layout with
	 * a positive size has happened.
	 */
	int previewWidth;
	int previewHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrscanner_activity);

		hasSurface = false;
			
		setupActionBar();
	}
	
	private void setupActionBar() {
		ActionBar bar = getSupportActionBar();
		bar.setTitle("行動條碼掃描器");
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onResume() {
		// A new manager is built on every resume because onPause closes the driver of the previous
		// one.
		cameraManager = new CameraManager(getApplication());

		this.setupCameraLayout();
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		viewfinderView.setCameraManager(cameraManager);

		this.setupOverlay();

		SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// The surface can still exist after a pause, in which case no new surfaceCreated call
		// would come, so the camera must be opened here.
		if (hasSurface) {
			this.initCamera2(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
		}

		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// The handler is stopped and cleared before the driver closes, so getHandler returns null
		// while paused.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		
		cameraManager.closeDriver();
		
		// With no surface yet, the callback is removed so that surfaceCreated cannot open the
		// camera while the activity is paused; onResume adds it again.
		if (!hasSurface) {
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}
		
		super.onPause();
	}
	
	private void setupCameraLayout() {
		cameraLayout = (FrameLayout) findView(R.id.fml_qrscanner_cameraview);
		// The listener stays registered and runs on every layout pass, and only a size above zero
		// in both directions overwrites the stored values.
		cameraLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Remember the measured size of the camera area once it is laid out
				if (cameraLayout.getMeasuredHeight() > 0 && cameraLayout.getMeasuredWidth() > 0) {
					previewHeight = cameraLayout.getMeasuredHeight();
					previewWidth = cameraLayout.getMeasuredWidth();
				}
			}
		});
	}
		
	
	/**
	 * A null holder throws IllegalStateException, and a camera that is already open makes this
	 * return early; an open failure is only logged and leaves handler null.
	 */
	private void initCamera2(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}

		if (cameraManager.isOpen()) {
			Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		try {
			// Height is passed before width, in the order that openDriver takes its arguments.
			cameraManager.openDriver(surfaceHolder, previewHeight, previewWidth);
			handler = new CaptureHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
		} catch (IOException ioe) {
			Log.w(TAG, ioe);
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
		}
	}
	
	private void setupOverlay() {
		viewfinderView.setVisibility(View.VISIBLE);
		
		
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Bottom bar takes a tenth of the screen height
		int height30 = metrics.heightPixels / 10;

		blackView = ((LinearLayout) findView(R.id.llv_qrscanner_black_view));
		
        hintText = (TextView)findView(R.id.txt_qrscanner_text);
        hintText.setPadding(0, height30/3, 0, 0);
		
		FrameLayout.LayoutParams paramsg = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, height30);  
		paramsg.gravity = Gravity.BOTTOM;

		blackView.setLayoutParams(paramsg);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Only a log is written here; a null holder then reaches initCamera2, which throws.
		if (holder == null) {
			Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		// Only the first surfaceCreated after a surfaceDestroyed opens the camera.
		if (!hasSurface) {
			hasSurface = true;
			initCamera2(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Once cleared, the next onResume waits for surfaceCreated before opening the camera.
		hasSurface = false;
	}

	@Override
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public CameraManager getCameraManager() {
		return cameraManager;
	}

	@Override
	public void handleDecode(Result result) {
		String code = result.toString();
		// The overlay is hidden while the result is handled. An unrecognised code or type restores
		// it through setupOverlay.
		viewfinderView.setVisibility(View.GONE);

		// Only the part between the first and the second '?' is passed on, so text ending in
		// "?groupId=5&refereeId=9" sends "groupId=5&refereeId=9" to ScanHandler.
		if (code.contains(Config.getAppHost()) && code.split("\\?").length > 1) {
			String[] words = code.split("\\?");
			// dispatch returns false when it finds no known key; it then makes no callback, and
			// the else branch below runs the same recovery as for foreign codes.
			if (!ScanHandler.dispatch(words[1], new ScanCallback() {
	
				@Override
				public void onScanResult(ScanHandler.ParameterType type, Bundle bundle) {
					Intent intent = null;
					// Each type opens its own screen, and the Bundle built by ScanHandler goes
					// with it as extras.
					switch (type) {
					case RFCard:
						intent = new Intent(QRScannerActivity.this, ReceiveAvtivity.class);
						break;
					case Coupon:
						intent = new Intent(QRScannerActivity.this, CouponContentActivity.class);
						break;
					case Product:	
						intent = new Intent(QRScannerActivity.this, ProductActivity.class);
						break;
					}

					intent.putExtras(bundle);
					QRScannerActivity.this.startActivity(intent);
				}	
			})) {
				setupOverlay();
				FlyApp.showToast("無法辨識的圖像");
				// Restarting the preview lets the handler decode frames again after a rejected
				// code.
				handler.restartPreview();
			}
		} else {
			setupOverlay();
			FlyApp.showToast("無法辨識的圖像");
			handler.restartPreview();
		}
	}

	@Override
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow acts like the back key, and every item is reported as handled.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}
}
