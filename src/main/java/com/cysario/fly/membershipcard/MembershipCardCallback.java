/*
 * Declares a callback interface with no methods.
 */
package com.cysario.fly.membershipcard;

public interface MembershipCardCallback {
}
