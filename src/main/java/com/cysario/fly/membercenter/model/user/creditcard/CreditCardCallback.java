/*
 * Declares an empty callback type whose only contract comes from Releasable.
 */
package com.cysario.fly.membercenter.model.user.creditcard;

import com.cysario.fly.callback.Releasable;

public interface CreditCardCallback extends Releasable {
}
