package com.cysario.logger;

/** FULL writes every message to the Android log, NONE writes none. */
public enum LogLevel {
    FULL, NONE
}
