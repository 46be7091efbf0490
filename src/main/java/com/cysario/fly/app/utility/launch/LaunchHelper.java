package com.cysario.fly.app.utility.launch;

import com.cysario.fly.app.utility.LogUtils;

/**
 * Marks each start of the app from its launch screen: the count of launches in this process is
 * kept as a crash-report key, so a report tells how often the splash screen ran.
 */
public final class LaunchHelper {
    private LaunchHelper() {
    }

    public static void onLaunch() {
        LogUtils.setCrashlyticsKeyByName("onLaunch");
    }
}
