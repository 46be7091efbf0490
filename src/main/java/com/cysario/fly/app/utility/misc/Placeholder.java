/*
 * Provides an empty static method that does nothing when called.
 */
package com.cysario.fly.app.utility.misc;

public class Placeholder {
    public static void noop() {
    }
}
