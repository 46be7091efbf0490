package com.cysario.logger;

import android.util.Log;

/**
 * The app's debug logger: formats a message (String.format when arguments are given), adds the
 * thread and the calling methods as the settings ask, and writes it to the Android log under the
 * tag given to init. With LogLevel.NONE nothing is written.
 */
public final class Logger {
    private static final LoggerSettings settings = new LoggerSettings();

    private Logger() {
    }

    public static LoggerSettings init(String tag) {
        settings.tag = tag;
        return settings;
    }

    public static void debug(String message, Object... args) {
        write(Log.DEBUG, null, message, args);
    }

    public static void error(String message, Object... args) {
        write(Log.ERROR, null, message, args);
    }

    public static void info(String message, Object... args) {
        write(Log.INFO, null, message, args);
    }

    public static void verbose(String message, Object... args) {
        write(Log.VERBOSE, null, message, args);
    }

    public static void exception(Throwable throwable, String message, Object... args) {
        write(Log.ERROR, throwable, message, args);
    }

    public static void logObject(Object object) {
        write(Log.DEBUG, null, String.valueOf(object));
    }

    private static void write(int priority, Throwable throwable, String message, Object... args) {
        if (settings.logLevel == LogLevel.NONE) {
            return;
        }
        String text = message == null ? "" : message;
        if (args != null && args.length > 0) {
            text = String.format(text, args);
        }
        StringBuilder out = new StringBuilder();
        if (settings.showThreadInfo) {
            out.append("Thread: ").append(Thread.currentThread().getName()).append('\n');
        }
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // skip the runtime's frames and the Logger frames; the next frame is the caller
        int first = 0;
        while (first < trace.length && !Logger.class.getName().equals(trace[first].getClassName())) {
            first++;
        }
        while (first < trace.length && Logger.class.getName().equals(trace[first].getClassName())) {
            first++;
        }
        first += settings.methodOffset;
        for (int i = first; i < first + settings.methodCount && i < trace.length; i++) {
            out.append(trace[i].getClassName()).append('.').append(trace[i].getMethodName())
                    .append(" (").append(trace[i].getFileName()).append(':').append(trace[i].getLineNumber()).append(")\n");
        }
        out.append(text);
        if (throwable != null) {
            out.append('\n').append(Log.getStackTraceString(throwable));
        }
        Log.println(priority, settings.tag, out.toString());
    }
}
