package com.cysario.fly.app.utility;

/**
 * FlyTextUtils under the name the network code calls it by.
 */
public class StringUtility extends FlyTextUtils {

    public static boolean isEmpty(String str) {
        return isNullOrEmpty(str);
    }
}
