/*
 * Card source implementation whose class body declares no fields or methods.
 */
package com.cysario.fly.mgm.card.model;

public class CardSourceImpl implements CardSource {
}
