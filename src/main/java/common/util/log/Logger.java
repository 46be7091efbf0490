package common.util.log;

import android.util.Log;

/**
 * The Bluetooth services' debug log (com.ZenlaVan.BT): one line under a tag, in the system log.
 */
public final class Logger {
    private Logger() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
