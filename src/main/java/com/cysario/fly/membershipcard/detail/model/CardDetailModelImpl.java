/*
 * Declares no members of its own, so it adds no state or behaviour.
 */
package com.cysario.fly.membershipcard.detail.model;

public class CardDetailModelImpl implements CardDetailModel {
}
