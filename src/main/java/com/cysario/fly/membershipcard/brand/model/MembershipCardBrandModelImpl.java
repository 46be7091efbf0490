/*
 * Implements the brand model with an empty body and no members.
 */
package com.cysario.fly.membershipcard.brand.model;

public class MembershipCardBrandModelImpl implements MembershipCardBrandModel {
}
