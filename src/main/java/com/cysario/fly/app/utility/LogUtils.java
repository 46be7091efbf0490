/*
 * Routes log calls to a Logger library and, for errors and exceptions, also to Firebase
 * Crashlytics. Plain log methods go to Logger only. The record variants add the formatted message
 * as a Crashlytics log line and, for exceptions, a non-fatal report. getCallerFrame walks the
 * current stack so a message can carry the calling file and line. initLogger sets the Logger tag
 * and output options.
 */
package com.cysario.fly.app.utility;

import com.cysario.fly.app.FlyApp;
import com.cysario.logger.LogLevel;
import com.cysario.logger.Logger;
import com.cysario.logger.LoggerSettings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class LogUtils {

    /**
     * With no arguments, the format is returned as is, so a message containing a literal % never
     * reaches String.format, which could throw on it.
     */
    private static String formatMessage(String format, Object... args) {
        if (args == null || args.length == 0) {
            return format;
        }

        return String.format(format, args);
    }

    public static void logObject(Object object) {
        Logger.logObject(object);
    }

    public static void logDebug(String message, Object... args) {
        Logger.debug(message, args);
    }

    /**
     * Messages are dropped unless condition is true, so calls passing false print nothing.
     */
    public static void logIf(boolean condition, String message, Object... args) {
        if (condition) {
            Logger.debug(message, args);
        }
    }

    public static void logAndRecordError(String format, Object... args) {
        Logger.error(format, args);
        recordCrashlyticsMessage(formatMessage(format, args));
    }

    public static void logException(Throwable t) {
        // The message is empty; the throwable itself carries the detail.
        Logger.exception(t, "");
        recordCrashlyticsException(t);
    }

    public static void logExceptionWithMessage(Throwable t, String format, Object... args) {
        Logger.exception(t, format, args);
        recordCrashlyticsMessage(formatMessage(format, args));
        recordCrashlyticsException(t);
    }

    /**
     * Takes the same path as logAndRecordError: error level in Logger plus a Crashlytics log line.
     */
    public static void logAndRecordMessage(String format, Object... args) {
        Logger.error(format, args);
        recordCrashlyticsMessage(formatMessage(format, args));
    }

    public static String getCallerFileName() {
        // The caller is the first frame outside LogUtils after the LogUtils frames.
        return getCallerFrame().getFileName();
    }

    public static int getCallerLineNumber() {
        return getCallerFrame().getLineNumber();
    }

    private static StackTraceElement getCallerFrame() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        boolean seenLogUtils = false;
        // Frames before the first LogUtils frame, such as those of getStackTrace itself, are
        // skipped. If no frame follows the LogUtils frames, the last frame is returned.
        for (StackTraceElement element : stack) {
            boolean isLogUtils = LogUtils.class.getName().equals(element.getClassName());
            if (seenLogUtils && !isLogUtils) {
                return element;
            }
            seenLogUtils = seenLogUtils || isLogUtils;
        }
        return stack[stack.length - 1];
    }

    public static void logVerbose(String format, Object... args) {
        Logger.verbose(format, args);
    }

    public static void logWithCallerLocation(String format, Object... args) {
        String fileName = getCallerFileName();
        int lineNumber = getCallerLineNumber();
        // The location is appended to the format before the args are applied, so the file and line
        // appear after the formatted message.
        Logger.error(format + " " + fileName + ":" + lineNumber, args);
    }

    public static void setCrashlyticsInt(String key, int value) {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        }
        catch (Exception e) {
            // A Crashlytics failure is reported through logException, which itself calls
            // Crashlytics again.
            logException(e);
        }
    }

    public static void setCrashlyticsKey(String key, String value) {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        }
        catch (Exception e) {
            logException(e);
        }
    }

    public static void setCrashlyticsKeyByName(String functionName) {
        // Stores the count returned by the app for this name under the same key, so each crash
        // report carries the latest value.
        int value = FlyApp.getInstance().incrementCounter(functionName);
        setCrashlyticsInt(functionName, value);
    }

    public static void recordCrashlyticsLog(String message) {
        try {
            FirebaseCrashlytics.getInstance().log(message);
        }
        catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Not wrapped in try/catch, so an exception from Crashlytics propagates to the log method that
     * called it.
     */
    private static void recordCrashlyticsException(Throwable t) {
        FirebaseCrashlytics.getInstance().recordException(t);
    }

    private static void recordCrashlyticsMessage(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    public static void initLogger() {
        LoggerSettings jLogger = Logger.init("17Life");
        jLogger.hideThreadInfo();
        jLogger.methodCount(0);
        jLogger.methodOffset(1);
        jLogger.logLevel(LogLevel.NONE);
    }

    public static void logInfo(String format, Object... args) {
        Logger.info(format, args);
    }

}
