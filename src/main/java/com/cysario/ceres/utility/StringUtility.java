package com.cysario.ceres.utility;

import com.cysario.fly.app.utility.FlyTextUtils;

/**
 * The old client's text helpers: FlyTextUtils, plus format for a name shown as is.
 */
public class StringUtility extends FlyTextUtils {

    /** The text without surrounding white space; null stays null. */
    public static String format(String text) {
        return text == null ? null : text.trim();
    }
}
