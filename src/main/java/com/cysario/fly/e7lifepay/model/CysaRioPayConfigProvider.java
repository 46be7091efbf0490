/*
 * Declares a single method that supplies a CysaRioPayConfig object.
 */
package com.cysario.fly.e7lifepay.model;

public interface CysaRioPayConfigProvider {
    CysaRioPayConfig getConfig();
}
