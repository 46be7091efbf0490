/*
 * Three registration kinds: Contact, Facebook and Payeasy.
 */
package com.cysario.fly.member.registration;

public enum  RegistrationType {
    Contact,
    Facebook,
    Payeasy
}
