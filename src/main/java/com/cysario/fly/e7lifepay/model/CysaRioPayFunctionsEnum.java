/*
 * Lists four functions: payment, records, card management and settings.
 */
package com.cysario.fly.e7lifepay.model;

public enum CysaRioPayFunctionsEnum {
    Payment,
    Record,
    ManageCreditCard,
    Setting
}
