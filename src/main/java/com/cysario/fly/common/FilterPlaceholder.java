/*
 * Offers one setter, setEnabled, which ignores its flag and throws NullPointerException on every
 * call.
 */
package com.cysario.fly.common;

public class FilterPlaceholder {

    public void setEnabled(boolean isChannelEnabled) {

        throw new NullPointerException();
    }
}
