package com.cysario.fly.app.utility;

/**
 * LogUtils under the names most screens call it by: a Throwable is logged and recorded as a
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

    public static void logThrowable(Throwable t) {
        logException(t);
    }

    public static void logException(Throwable t, String format, Object... args) {
        logExceptionWithMessage(t, format, args);
    }

    public static void logError(Throwable t) {
        logException(t);
    }

    public static void logFormat(String format, Object... args) {
        logAndRecordMessage(format, args);
    }

    public static void e(String message) {
        logAndRecordMessage(message);
    }

    public static void warn(String message) {
        logAndRecordMessage(message);
    }

    public static void logWarning(String message) {
        logAndRecordMessage(message);
    }

    public static void info(String message) {
        logInfo(message);
    }

    public static void debug(String message) {
        logDebug(message);
    }
}
