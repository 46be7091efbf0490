/*
 * Shows a full-screen ad image and acts as the AdView for AdPresenterImpl. onCreate builds the
 * presenter and hands it the intent extras; the presenter then drives the screen by calling back
 * into this class, which must run showImage to inflate the layout before any method that touches
 * the views. The image comes from the cache file that AdPrepareIntentService writes, or from the
 * network behind a progress dialog. The loader's transform callback gives the presenter the bitmap
 * size and posts a message that dismisses the dialog. Most methods catch and log every exception,
 * so a null view or presenter is logged instead of crashing the screen.
 */
package com.cysario.fly.welcome;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.app.image.BitmapTransformation;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.FileUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.pokeball.PokeballUtility;
import com.teldebex.e7plife.R;

import java.io.File;

public class AdActivity extends FlyBaseActivity implements AdView {

	/**
	 * Called by ImageLoader with the decoded bitmap and target size; it returns the source
	 * unchanged, so it serves as a ready hook rather than a real transform.
	 */
	private BitmapTransformation imageCallback = new BitmapTransformation() {
		@Override
		public Bitmap transform(Bitmap source, int destWidth,
				int destHeight) {
			try {
				presenter.onBitmapReady(source, destWidth, destHeight);
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				LogUtils.logException(e);
			}
			return source;
		}
	};
	
    /**
     * Any message dismisses the progress dialog; returning false also lets the Handler's own
     * handleMessage run.
     */
    private Handler handler = new Handler( new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            try {
                onCancel();
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            return false;
        }
    });

    private ImageView fullImageView;

    private RelativeLayout rootLayout;

    private ImageView closeButton;

    private ProgressDialog progressDialog;
    
    private AdPresenter presenter;

    /* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			presenter = new AdPresenterImpl(this);
			// getExtras may be null; the presenter decides what that means, and any exception it
			// throws is only logged.
			presenter.loadFromBundle(getIntent().getExtras());
		} catch (Exception e) {
            LogUtils.logException(e);
        }
	}




	/**
	 * The dialog can be dismissed with back only when isSuccess is true; loadImage always passes
	 * true, and the handler dismisses it once the bitmap arrives.
	 */
	@Override
	public void onResult(String errMsg, boolean isSuccess) {
		try {
	        progressDialog = AlertDialogHelper.createProgressDialog(this);
	        progressDialog.setCancelable(isSuccess);
	        progressDialog.show();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
	}


	@Override
	public Resources getAdResources() {
		return getResources();
	}


	@Override
	public void setAdBackgroundColor(int backgroundColor) {
		try {
			rootLayout.setBackgroundColor(backgroundColor);
	
			// setStatusBarColor exists only from Lollipop, and it takes effect only after
			// translucency is cleared and system-bar background drawing is turned on.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
	            Window window = getWindow();
	            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	            window.setStatusBarColor(backgroundColor);
	        }
		} catch (Exception e) {
            LogUtils.logException(e);
        }
	}
	/**
	 * Turns the string into an action list and starts the resulting intent when there is one; the
	 * activity finishes whether or not an intent was produced, unless an exception comes first.
	 */
	@Override
	public void showPlist(String plist) {
		try {
			Intent pokeballIntent = PokeballUtility.executeActionPacakageList(
					this, PokeballUtility.getPokeballListByString(plist));
			if (pokeballIntent != null) {
				this.startActivity(pokeballIntent);
			}
			finish();
		} catch (Exception e) {
            LogUtils.logException(e);
        }
	}

    public void setCloseVisible(boolean isVisible) {
    	try {
	        // INVISIBLE rather than GONE keeps the button's layout space, so the image does not
	        // shift.
	        closeButton.setVisibility(isVisible? View.VISIBLE: View.INVISIBLE);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

	/**
	 * Background taps report a dismissal, the close button reports a skip, and taps on the image
	 * itself are reported to the presenter as onAdLoadFailed.
	 */
	private void bindClickListeners() {
		try {
	        rootLayout.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	presenter.onAdDismissed();
	            }
	        });
	        closeButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	presenter.onAdSkipped();
	            }
	        });
	
	        fullImageView.setOnClickListener( new View.OnClickListener() {
	            @Override
	            public void onClick( View view ) {
	            	presenter.onAdLoadFailed();
	            }
	        });
		} catch (Exception e) {
            LogUtils.logException(e);
        }
	}


	@Override
	public void showImage() {
		try {
	    	// The layout is inflated here rather than in onCreate, so the view fields stay null
	    	// until the presenter calls this method.
	    	setContentView(R.layout.welcome_ad_activity);
	    	rootLayout = (RelativeLayout) findView(R.id.rl_box);
	        fullImageView = (ImageView) findView(R.id.iv_full);
	        closeButton = (ImageView) findView(R.id.iv_close);
	        bindClickListeners();
		} catch (Exception e) {
            LogUtils.logException(e);
        }
	}
	
	@Override
	public void loadImage(String imgUrl) {
		try {
			setCloseVisible(true);
			// Uses the same directory and URL-encoded file name as AdPrepareIntentService, so a
			// file that service downloaded is found here; only its existence is checked.
			File bitmapFile = new File(new File(getCacheDir(), "cysario_ad"), FileUtils.urlEncode(imgUrl));
			LogUtils.logObject("file.extists=[" + bitmapFile.exists() + "]");
			if (!bitmapFile.exists()) {
				// The network path shows the progress dialog first; the cached-file path shows
				// none.
				onResult("", true);
				new ImageLoader().loadUrlTransformedView(this, imgUrl, fullImageView,
						0, imageCallback, true, false);
			} else {
	
				new ImageLoader().loadFile(this, bitmapFile, fullImageView, 0, imageCallback,
						true, false);
			}
		} catch (Exception e) {
            LogUtils.logException(e);
        }
	}

	@Override
	public void setImageOffset(int bitmapWidth, int bitmapHeight) {
		try {
			// Sizes the image view to the exact pixel size from the presenter, with an equal
			// space10 margin on every side.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fullImageView.getLayoutParams();
			layoutParams.width = bitmapWidth;
			layoutParams.height = bitmapHeight;
			layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.space10);
			layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.space10);
			layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.space10);
			layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.space10);
	        fullImageView.setLayoutParams(layoutParams);
		} catch (Exception e) {
            LogUtils.logException(e);
        }
	}


	@Override
	public void close() {
		try {
			finish();
		} catch (Exception e) {
            LogUtils.logException(e);
        }
	}

	@Override
	public void onCancel() {
		try {
	        // The null and isShowing guards keep repeated dismiss messages harmless, including
	        // when no dialog was ever shown.
	        if (progressDialog != null && progressDialog.isShowing()) {
	        	progressDialog.dismiss();
	        }
		} catch (Exception e) {
            LogUtils.logException(e);
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// If onComplete throws, the presenter field is left set.
			presenter.onComplete();
			presenter = null;
		} catch (Exception e) {
            LogUtils.logException(e);
        }
	}
    
}
