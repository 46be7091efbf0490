/*
 * Receives the status broadcast from AppVersionPrefs.notifyVersionStatus and opens the screen for
 * that status. It ignores intents addressed to another package and maps the int extra back to an
 * AppVersionStatus. It then picks one of four activities; Unknown and Current launch nothing.
 * Before launching, it sets FlyApp.sEnabled. When the app config has a non-empty message for the
 * status, it passes that message as the extra the activities read.
 */
package com.cysario.fly.dataversion.appversion;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.FlyTextUtils;

public class AppVersionReceiver extends BroadcastReceiver {
	@Override
	@SuppressLint("InlinedApi")
	public void onReceive(final Context ctx, final Intent intent) {
		if (intent != null
				&& !FlyApp.getInstance().getPackageName()
						.equals(intent.getPackage())) {
			return;
		}
		// A missing extra defaults to Unknown(0). fromInt also turns any code it does not know
		// into Unknown, so such codes open no screen.
		final AppVersionStatus appVersionStatus = AppVersionStatus
				.fromInt(intent.getIntExtra("AppVersionReceiver.version_status",
						AppVersionStatus.Unknown.getInt()));

		Intent anv = null;
		switch (appVersionStatus) {
		default:
		case Unknown:
		case Current:
			break;
		case RecommendUpdate:
			anv = new Intent(ctx, AppVersionRecommendUpdateActivity.class);
			// NEW_TASK is required because ctx is the receiver's context, not an activity.
			anv.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			break;
		case ForceUpdate:
			anv = new Intent(ctx, AppVersionForceUpdateActivity.class);
			anv.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			break;
		case Notice:
			anv = new Intent(ctx,
					AppVersionNotAvailableNoticeActivity.class);
			anv.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			break;
		case Redirect:
			anv = new Intent(ctx,
					AppVersionNotAvailableRedirectActivity.class);
			anv.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			break;
		}

		if (anv != null) {
			FlyApp.sEnabled = true;
			if (FlyApp.getInstance().getAppConfig() != null
					&& FlyApp.getInstance().getAppConfig().AppVersionMsg != null) {
				final String defaultMsg = FlyApp.getInstance().getAppConfig().AppVersionMsg
						.getMsgByStatus(appVersionStatus);
				// A null or empty config message is not passed on, so the screen falls back to its
				// own string resource.
				if (!FlyTextUtils.isNullOrEmpty(defaultMsg)) {
					anv.putExtra("AppVersionReceiver.message", defaultMsg);
				}
			}
			ctx.startActivity(anv);
		}
	}
}
