package com.cysario.fly.app.utility;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.cysario.fly.app.FlyApp;

/** App-wide settings the older screens read and set (the beacon event's opt-in). */
public final class AppInfo {
    private static final String PREFS = "app_info";
    private static final String BEACON_ENABLED = "beacon_enabled";

    private AppInfo() {
    }

    public static boolean isBeaconEnabled() {
        return FlyApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(BEACON_ENABLED, false);
    }

    public static void enableBeacon(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(BEACON_ENABLED, true).apply();
    }

    private static String resumedActivity;

    /** The older screens report when they come to the front and leave it. */
    public static void onActivityResumed(android.app.Activity activity) {
        resumedActivity = activity.getClass().getName();
    }

    public static void onActivityPaused(android.app.Activity activity) {
        if (activity.getClass().getName().equals(resumedActivity)) {
            resumedActivity = null;
        }
    }

    /** The city the older card lists ask for: no screen of the app chooses one, so 0, every city. */
    public static int getCityId() {
        return 0;
    }

    /** The member's access token as the session stores it ("" when logged out). */
    public static String getToken() {
        return PreferenceManager.getDefaultSharedPreferences(FlyApp.getInstance()).getString("MEMBER_ACCESS_TOKEN", "");
    }
}
