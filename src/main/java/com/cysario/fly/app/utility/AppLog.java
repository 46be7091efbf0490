package com.cysario.fly.app.utility;

/**
 * LogUtils under the name the older screens call it by: a Throwable is logged and recorded as a
 * crash-report exception, a text as a crash-report message.
 */
public class AppLog extends LogUtils {

    public static void log(Throwable t) {
        logException(t);
    }

    public static void log(String message) {
        logAndRecordMessage(message);
    }
}
