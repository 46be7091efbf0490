package com.cysario.fly.member.authentication;

/**
 * <p>
 * 登入方式
 * </p>
 */
public enum LoginMechanism {
    /**
     * Facebook has no counterpart in AccountPasswordType, which drives the password form.
     */
    Contact,
    Payeasy,
    Facebook,
}
