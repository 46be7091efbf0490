/*
 * Empty class implementing CreditCardCallback; it declares no fields or methods of its own.
 */
package com.cysario.fly.membercenter.model.user.creditcard;

public class CreditCardCallbackImpl implements CreditCardCallback {
}
