/*
 * Empty class implementing CreditCardStore; it declares no fields or methods of its own.
 */
package com.cysario.fly.membercenter.model.user.creditcard;

public class CreditCardStoreImpl implements CreditCardStore {
}
