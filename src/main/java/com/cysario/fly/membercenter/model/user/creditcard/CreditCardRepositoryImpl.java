/*
 * Empty class implementing CreditCardRepository; it declares no fields or methods of its own.
 */
package com.cysario.fly.membercenter.model.user.creditcard;

public class CreditCardRepositoryImpl implements CreditCardRepository {
}
