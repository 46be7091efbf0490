/*
 * Receives a broadcast carrying an int "version_status" and starts a screen for it: a recommend
 * update screen, a force update screen, a notice screen or a redirect screen, while Current and
 * Unknown do nothing. The force update and redirect screens also clear the existing task, so they
 * replace the app's other screens.
 */
package com.cysario.fly.version;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysario.fly.dataversion.appversion.AppVersionForceUpdateActivity;
import com.cysario.fly.dataversion.appversion.AppVersionRecommendUpdateActivity;

public class VersionReceiver extends BroadcastReceiver {

	@SuppressLint("InlinedApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing or unlisted value becomes Unknown, which is ignored.
		VersionStatus status = VersionStatus.fromInt(intent.getIntExtra("version_status", 0));
		switch (status) {
		case Current:
		case Unknown:
			break;
		case RecommendUpdate:
			Intent recommendUpdateIntent = new Intent(context, AppVersionRecommendUpdateActivity.class);
			// NEW_TASK is required because a receiver's context is not an activity.
			recommendUpdateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(recommendUpdateIntent);
			break;
		case ForceUpdate:
			Intent forceUpdateIntent = new Intent(context, AppVersionForceUpdateActivity.class);
			forceUpdateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// CLEAR_TASK exists only from API 11, so it is added only there.
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				forceUpdateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
			context.startActivity(forceUpdateIntent);
			break;
		case Notice:
			Intent noticeIntent = new Intent(context, VersionNotAvailableNoticeActivity.class);
			noticeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(noticeIntent);
			break;
		case Redirect:
			Intent gotoRwdSiteIntent = new Intent(context, VersionNotAvailableRedirectActivity.class);
			gotoRwdSiteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				gotoRwdSiteIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
			context.startActivity(gotoRwdSiteIntent);
			break;
		}
	}
}
