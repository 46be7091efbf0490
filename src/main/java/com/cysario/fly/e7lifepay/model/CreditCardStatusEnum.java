/*
 * Two card states; CysaRioPayCreditSaveDTO reports Active when no state is set.
 */
package com.cysario.fly.e7lifepay.model;

public enum CreditCardStatusEnum {
    Active, Disable
}
