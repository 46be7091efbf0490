package com.cysario.fly.app.utility;

/**
 * LogUtils under the name the older screens call it by, as ErrorLogger: a Throwable is logged and
 * recorded as a crash-report exception, a text as a crash-report message.
 */
public class AppLog extends ErrorLogger {
}
