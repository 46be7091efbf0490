/*
 * The two account kinds the password login form switches between.
 */
package com.cysario.fly.member.authentication;

public enum AccountPasswordType {
    Contact,
    Payeasy
}
