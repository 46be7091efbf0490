/*
 * Keeps the one shared set of options Logger reads on each write; each setter changes that set and
 * returns it, so calls chain after Logger.init.
 */
package com.cysario.logger;

/** The settings Logger.init hands back; each setter returns the settings for chaining. */
public final class LoggerSettings {
    String tag = "Logger";
    boolean showThreadInfo = true;
    int methodCount = 2;
    int methodOffset = 0;
    LogLevel logLevel = LogLevel.FULL;

    public LoggerSettings hideThreadInfo() {
        showThreadInfo = false;
        return this;
    }

    public LoggerSettings methodCount(int count) {
        // A negative count is clamped to 0, which prints no caller frames.
        methodCount = Math.max(0, count);
        return this;
    }

    public LoggerSettings methodOffset(int offset) {
        methodOffset = Math.max(0, offset);
        return this;
    }

    public LoggerSettings logLevel(LogLevel level) {
        logLevel = level;
        return this;
    }
}
