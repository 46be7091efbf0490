package com.cysario.fly.app.utility;

/**
 * LogUtils under the name most screens call it by: a Throwable is logged and recorded as a
 * crash-report exception, a text is logged and recorded as a crash-report message.
 */
public class ErrorLogger extends LogUtils {

    public static void log(Throwable t) {
        logException(t);
    }

    public static void log(String message) {
        logAndRecordMessage(message);
    }

    public static void log(Object object) {
        logObject(object);
    }
}
