package com.cysario.fly.app.utility;

/**
 * FragmentUtils under the name the screens call it by.
 */
public class FragmentNavigator extends FragmentUtils {
}
