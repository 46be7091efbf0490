package com.cysario.fly.deal;

import android.util.Log;

/** Debug log of the older deal list screen. */
public final class DealLog {
    private DealLog() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
