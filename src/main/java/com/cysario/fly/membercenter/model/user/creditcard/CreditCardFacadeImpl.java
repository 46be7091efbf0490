/*
 * Empty class implementing CreditCardFacade; it declares no fields or methods of its own.
 */
package com.cysario.fly.membercenter.model.user.creditcard;

public class CreditCardFacadeImpl implements CreditCardFacade {
}
