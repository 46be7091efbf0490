/*
 * Keeps version-check state in the default shared preferences and turns a status into a broadcast
 * limited to this package, which AppVersionReceiver handles. The preferences object is fetched
 * lazily from FlyApp and cached in a static field. The recommend-update timestamp is written when
 * the user picks "next time" on the recommendation screen. It throttles notifyVersionStatus so
 * that RecommendUpdate is broadcast at most once per 18 hours.
 */
package com.cysario.fly.dataversion.appversion;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.cysario.fly.app.FlyApp;

public class AppVersionPrefs {
	private static SharedPreferences prefs;

	public static long getRecommendUpdateTimestamp() {
		return getPrefs().getLong("PREFS_VERSION_RECOMMEND_UPDATE_TIMESTAMP", 0L);
	}

	public static SharedPreferences getPrefs() {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(FlyApp.getInstance());
		}
		return prefs;
	}

	public static void notifyVersionStatus(final AppVersionStatus newStatus) {
		switch (newStatus) {
		case Unknown:
		case Current:
			// do nothing
			break;
		case RecommendUpdate:
			// The window is 1000*60*60*18 = 64,800,000 ms. The stored default is 0 when the user
			// has never snoozed, so the difference is huge and the prompt is sent. Once the window
			// has passed, this case falls through into default with no break.
			final long lastTS = getRecommendUpdateTimestamp();
			// 18小時內最多提醒一次
			if (System.currentTimeMillis() - lastTS < 1000 * 60 * 60 * 18) {
				return;
			}
		default:
			final Intent intent = new Intent("com.e7plife.check_version");
			// Setting the package keeps the broadcast inside this app, and AppVersionReceiver
			// drops intents whose package does not match.
			intent.setPackage(FlyApp.getInstance().getPackageName());
			intent.putExtra("AppVersionReceiver.version_status",
					newStatus.getInt());
			FlyApp.getInstance().broadcast(intent);
			break;
		}
	}

	public static void setRecommendUpdateTimestamp(final long timestamp) {
		getPrefs().edit()
				.putLong("PREFS_VERSION_RECOMMEND_UPDATE_TIMESTAMP", timestamp)
				.apply();
	}

	public static void saveVersionStatus(final AppVersionStatus newStatus,
			final String version, final String osVersion) {
		getPrefs().edit().putInt("PREFS_VERSION_STATUS", newStatus.getInt())
				.putString("PREFS_VERSION_NUMBER", version)
				.putString("PREFS_VERSION_OS", osVersion).apply();
	}
}
