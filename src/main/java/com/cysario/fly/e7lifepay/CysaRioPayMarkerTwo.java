/*
 * An empty interface with no members that types can implement as a tag.
 */
package com.cysario.fly.e7lifepay;

public interface CysaRioPayMarkerTwo {
}
