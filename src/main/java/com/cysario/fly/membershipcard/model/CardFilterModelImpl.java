/*
 * Empty CardFilterModel implementation that declares no fields or methods.
 */
package com.cysario.fly.membershipcard.model;

public class CardFilterModelImpl implements CardFilterModel {
}
