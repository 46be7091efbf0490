/*
 * Downloads the ad image on the IntentService worker thread into the "cysario_ad" cache directory,
 * then starts AdActivity with the same extras.
 */
package com.cysario.fly.welcome;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.cysario.fly.app.utility.FileUtils;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;

import java.io.File;

public class AdPrepareIntentService extends IntentService {

	public AdPrepareIntentService() {
		super("AdPrepareIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// With no extras, or with an empty "fly.ad.imgurl" value, the service stops without
			// opening the ad.
			if (intent.getExtras() == null) {
				return;
			}
			Bundle bundle = intent.getExtras();
			String fullImgUrl = bundle.getString("fly.ad.imgurl", "");
			
			if (FlyTextUtils.isNullOrEmpty(fullImgUrl)) {
				LogUtils.logAndRecordError("fullscreenImg pokeball no image. do nothing.");
				return;
			}
			File cachePath = new File(getCacheDir(), "cysario_ad");
			if (!cachePath.exists()) {
				cachePath.mkdirs();
			}
	
			File bitmapFile = new File(cachePath, FileUtils.urlEncode(fullImgUrl));
			// A missing file, or one of zero bytes, is downloaded again.
			if (!bitmapFile.exists() || bitmapFile.length() == 0) {
				FileUtils.downloadFile(fullImgUrl, bitmapFile, 4);
	
			}
			
			Intent fullscreenIntent = new Intent(this, AdActivity.class);
			// A service has no activity task, so NEW_TASK is needed to start one.
			fullscreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			fullscreenIntent.putExtras(bundle);
			startActivity(fullscreenIntent);
		} catch (Exception e) {
            LogUtils.logException(e);
        }

	}

}
