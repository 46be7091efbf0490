package com.cysario.fly.app.utility;

/**
 * FlyTextUtils under the name the pay screens call it by.
 */
public class Utility extends FlyTextUtils {

    public static boolean isEmpty(String str) {
        return isNullOrEmpty(str);
    }
}
